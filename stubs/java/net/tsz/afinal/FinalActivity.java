// Stand-in for afinal's FinalActivity: after each setContentView, every field of the subclass chain marked
// @ViewInject(id = ...) is set to findViewById(id).
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;

public abstract class FinalActivity extends Activity {
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		injectViews();
	}

	private void injectViews() {
		// Walks every class from the concrete activity up to FinalActivity; afinal's own
		// FinalActivity reads only the concrete class's declared fields.
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject inject = f.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				try {
					f.setAccessible(true);
					f.set(this, findViewById(inject.id()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot inject " + f.getName(), e);
				}
			}
		}
	}
}
