package com.welvolix.yunchebao.view;

/*** 旋转动画监听*/
public interface RotateListener{
	/*** 旋转结束时调用*/
	abstract void showEndRotate(String str);
}
