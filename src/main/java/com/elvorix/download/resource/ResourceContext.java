/*
 * Wraps a base context but answers getResources, getAssets, getTheme and the layout inflater from
 * the ResourceLoader's resources. Views inflated through this context therefore resolve ids,
 * styles and drawables in that package. Every other service and the class loading still come from
 * the base context.
 */
package com.elvorix.download.resource;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.elvorix.flags.ResourceLoader;

/**
 * A context whose resources, assets, theme and inflater are the launcher package's, so its layouts
 * resolve there; classes still load through the app.
 */
public class ResourceContext extends ContextWrapper {
	private ResourceLoader loader;
	private Resources.Theme theme;
	private LayoutInflater inflater;

	public ResourceContext(Context base, ResourceLoader loader) {
		super(base);
		this.loader = loader;
	}

	public ResourceLoader getLoader() {
		return loader;
	}

	@Override
	public Resources getResources() {
		return loader.getResources();
	}

	@Override
	public AssetManager getAssets() {
		return getResources().getAssets();
	}

	@Override
	public Resources.Theme getTheme() {
		// Built once from the loader's resources with the fullscreen no-title style, then cached
		// for later calls.
		if (theme == null) {
			theme = getResources().newTheme();
			theme.applyStyle(android.R.style.Theme_NoTitleBar_Fullscreen, true);
		}
		return theme;
	}

	@Override
	public Object getSystemService(String name) {
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (inflater == null) {
				// The inflater is taken from the base context and cloned into this one, so
				// inflated views use these resources. Calling LayoutInflater.from(this) here would
				// come back into this method.
				inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
			}
			return inflater;
		}
		return super.getSystemService(name);
	}
}
