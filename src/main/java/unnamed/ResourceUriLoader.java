/*
 * Loads resources named by android.resource URIs of this application's own package. The URI is
 * turned into an integer resource id, which is passed with the size and options to a delegate
 * loader. The two nested factories take that delegate from the multi-factory, for Integer to
 * InputStream or for Integer to AssetFileDescriptor. accepts checks the scheme and authority, and
 * buildData then chooses lookup by numeric id or by type and name from the number of path
 * segments.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.util.List;
import java.util.Objects;

public final class ResourceUriLoader implements ModelLoader {

	public final Context context;
	public final ModelLoader delegate;

	public ResourceUriLoader(Context context, ModelLoader delegate) {
		// The loader keeps the application context and not the one it was given, such as an
		// activity, so it does not hold on to that context.
		this.context = context.getApplicationContext();
		this.delegate = delegate;
	}

	public static ModelLoaderFactory newAssetFileDescriptorFactory(Context context) {
		return new AssetFileDescriptorFactory(context);
	}

	public static ModelLoaderFactory newStreamFactory(Context context) {
		return new StreamFactory(context);
	}

	@Override
	public LoadData buildData(Object model, int width, int height, LoaderOptions options) {
		return buildLoadData((Uri) model, width, height, options);
	}

	public LoadData buildLoadData(Uri model, int width, int height, LoaderOptions options) {
		List<String> pathSegments = model.getPathSegments();
		// Example: path /123 has one segment and is parsed as an id; /drawable/icon has two and
		// becomes type drawable, name icon; no segments, or three or more, yield null.
		if (pathSegments.size() == 1) {
			return loadById(model, width, height, options);
		} else if (pathSegments.size() == 2) {
			return loadByName(model, width, height, options);
		} else {
			if (Log.isLoggable("ResourceUriLoader", Log.WARN)) {
				model.toString();
			}
			return null;
		}
	}

	public boolean handles(Uri model) {
		return "android.resource".equals(model.getScheme())
				&& context.getPackageName().equals(model.getAuthority());
	}

	public final LoadData loadById(Uri uri, int width, int height, LoaderOptions options) {
		try {
			int resId = Integer.parseInt(uri.getPathSegments().get(0));
			// Zero is not a usable resource id, so it yields null, as a non-numeric segment does.
			if (resId == 0) {
				if (Log.isLoggable("ResourceUriLoader", Log.WARN)) {
					uri.toString();
				}
				return null;
			}
			return delegate.buildData(resId, width, height, options);
		} catch (NumberFormatException e) {
			if (Log.isLoggable("ResourceUriLoader", Log.WARN)) {
				Objects.toString(uri);
			}
			return null;
		}
	}

	// Resolves a "type/name" path in this application's package.
	public final LoadData loadByName(Uri uri, int width, int height, LoaderOptions options) {
		List<String> segments = uri.getPathSegments();
		String type = segments.get(0);
		String name = segments.get(1);
		// getIdentifier returns 0 when no resource with that type and name exists in this package,
		// and that case becomes null.
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		if (id == 0) {
			if (Log.isLoggable("ResourceUriLoader", Log.WARN)) {
				uri.toString();
			}
			return null;
		}
		return delegate.buildData(id, width, height, options);
	}

	public static final class StreamFactory implements ModelLoaderFactory {
		public final Context context;

		public StreamFactory(Context context) {
			this.context = context;
		}

		@Override
		public ModelLoader build(MultiModelLoaderFactory multiFactory) {
			return new ResourceUriLoader(
					context, multiFactory.getLoader(Integer.class, InputStream.class));
		}

	}

	public static final class AssetFileDescriptorFactory
			implements ModelLoaderFactory {
		public final Context context;

		public AssetFileDescriptorFactory(Context context) {
			this.context = context;
		}

		@Override
		public ModelLoader build(MultiModelLoaderFactory multiFactory) {
			return new ResourceUriLoader(
					context, multiFactory.getLoader(Integer.class, AssetFileDescriptor.class));
		}
	}

	@Override
	public boolean accepts(Object model) {
		return handles((Uri) model);
	}
}
