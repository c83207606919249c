// Replacement for xUtils 2's ViewUtils (view injection): fills @ViewInject fields with findViewById and wires
// @OnClick / @OnItemClick / @OnRadioGroupCheckedChange methods as listeners, by reflection.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

/**
 * Members are looked up in the handler's class and its superclasses, up to (not including) the
 * first android.* or java.* class. Ids that are not in the layout are skipped. Injecting the same
 * object again sets the same fields and replaces the listeners, so it does no harm.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		injectObject(activity, activity, null);
	}

	public static void inject(Object handler, View root) {
		injectObject(handler, null, root);
	}

	private static View find(Activity activity, View root, int id) {
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static boolean isLibraryClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.")
				|| name.startsWith("javax.");
	}

	private static void injectObject(Object handler, Activity activity, View root) {
		for (Class<?> c = handler.getClass(); c != null && !isLibraryClass(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View view = find(activity, root, vi.value());
				if (view == null || !field.getType().isInstance(view)) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					for (int id : onClick.value()) {
						View view = find(activity, root, id);
						if (view != null) {
							view.setOnClickListener(new Listener(handler, method));
						}
					}
				}
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				if (onItemClick != null) {
					for (int id : onItemClick.value()) {
						View view = find(activity, root, id);
						if (view instanceof AdapterView) {
							((AdapterView<?>) view).setOnItemClickListener(new Listener(handler, method));
						}
					}
				}
				OnRadioGroupCheckedChange onChecked = method.getAnnotation(OnRadioGroupCheckedChange.class);
				if (onChecked != null) {
					for (int id : onChecked.value()) {
						View view = find(activity, root, id);
						if (view instanceof RadioGroup) {
							((RadioGroup) view).setOnCheckedChangeListener(new Listener(handler, method));
						}
					}
				}
			}
		}
	}

	/** Forwards a listener call to the annotated method, with the arguments it declares. */
	private static class Listener implements View.OnClickListener,
			AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

		private final Object handler;

		private final Method method;

		Listener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
			method.setAccessible(true);
		}

		private void call(Object... args) {
			Object[] used = method.getParameterTypes().length == 0 ? new Object[0] : args;
			try {
				method.invoke(handler, used);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onClick(View v) {
			call(v);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			call(parent, view, position, id);
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			call(group, checkedId);
		}
	}
}
