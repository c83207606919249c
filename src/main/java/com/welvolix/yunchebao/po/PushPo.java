/*
 * Plain record for one stored push message with its id, title, content and read state, where only
 * the string "0" is documented, as unread.
 */
package com.welvolix.yunchebao.po;

/**
 * 推送消息 (DbUtils 表, 主键 id 为收到时的毫秒时间, 按原值保存)
 */
public class PushPo {

	/**
	 * A long is needed because a millisecond receipt time is larger than an int can hold.
	 */
	private long id;
	private String title;
	private String content;
	/** "0" 未读 */
	private String state;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setState(String state) {
		this.state = state;
	}

}
