/* Stand-in for afinal (not served by any registry): injects the fields marked with @ViewInject with their views and binds click and itemClick to the named methods. */
package net.tsz.afinal;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Unlike afinal, whose FinalActivity runs initInjectedView itself after setContentView, this stub
 * overrides nothing, so a subclass must call initInjectedView on its own for its fields to be
 * filled and its clicks bound.
 */
public class FinalActivity extends Activity {

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	public static void initInjectedView(Object injectedSource, View sourceView) {
		for (Class<?> type = injectedSource.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					View view = sourceView.findViewById(inject.id());
					field.setAccessible(true);
					field.set(injectedSource, view);
					if (view == null) {
						continue;
					}
					if (inject.click().length() > 0) {
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								invoke(injectedSource, inject.click(), new Class<?>[] { View.class }, v);
							}
						});
					}
					if (inject.itemClick().length() > 0 && view instanceof AdapterView) {
						((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
								invoke(injectedSource, inject.itemClick(),
										new Class<?>[] { AdapterView.class, View.class, int.class, long.class }, parent, v, position, id);
							}
						});
					}
				} catch (Exception e) {
					Log.e("FinalActivity", "cannot inject " + field.getName(), e);
				}
			}
		}
	}

	private static Object invoke(Object target, String name, Class<?>[] types, Object... args) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Method method = type.getDeclaredMethod(name, types);
				method.setAccessible(true);
				return method.invoke(target, args);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (Exception e) {
				throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
			}
		}
		Log.e("FinalActivity", "no method " + name);
		return null;
	}
}
