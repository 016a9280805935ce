/*
 * Swaps packaged content into the running app. init must run first: it keeps the application's
 * original Resources, which the launch APK is copied out of, and it sets enabled when the asset
 * logic.lvl is present. While enabled, injectResources points the plugin class loader at an
 * extracted native library directory. It then appends the jam APK to the activity's AssetManager
 * and rebinds the platform-cached Resources to that manager, and getPackagePath reports that APK
 * instead of the installed one. loadLaunchResources copies launchres.apk into its own Resources
 * and class loader. Reflection reaches private platform fields whose names differ by API level,
 * hence the version branches.
 */
package com.elvorix.download;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.ArrayMap;

import com.elvorix.common.JamApplication;
import com.elvorix.common.JamUnityActivity;
import com.elvorix.download.reflect.ActivityThreadAccess;
import com.elvorix.download.reflect.ReflectFields;
import com.elvorix.download.reflect.ReflectMethods;
import com.elvorix.flags.ResourceLoader;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class AssetExtractor {
	private static String cachedAbi;
	private static String cachedPath;

	private static Object[] cpuInfoCache;

	/**
	 * Written only by init, so until init runs injectResources does nothing and getPackagePath
	 * returns the installed code path.
	 */
	public static boolean enabled = false;

	private static Resources mJamUnityResources;
	/**
	 * The Resources of the application passed to init, and the source launchres.apk is copied
	 * from; it is null before init, so the launch copies depend on init having run.
	 */
	private static Resources mOriginBaseResources;
	/**
	 * Resources over the copied launch APK; loadLaunchResources rebuilds it on every call, while
	 * getLaunchResources builds it once and then keeps returning it.
	 */
	private static Resources mPluginResources;
	private static Class resourcesClass;

	/**
	 * AssetManager.addAssetPath is not public API, so it is looked up and invoked by reflection;
	 * the path is added to the given manager, which is returned for chaining.
	 */
	private static AssetManager addAssetPath(AssetManager assetManager,
			File file) throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Method method = assetManager.getClass().getMethod("addAssetPath",
				new Class[] { String.class });
		method.invoke(assetManager, new Object[] { file.getAbsolutePath() });
		return assetManager;
	}

	public static Resources getBaseResources() {
		return mOriginBaseResources;
	}

	/**
	 * Builds the launch Resources lazily. The copy passes false, so an APK already on disk is kept
	 * as is. Any failure is logged and leaves the field null, so the next call tries again instead
	 * of caching the failure.
	 */
	private static Resources getLaunchResources(Context context) {
		if (mPluginResources != null)
			return mPluginResources;

		try {
			FileUtils.copyAsset(mOriginBaseResources, "launchres.apk",
					FileUtils.getLaunchApk(), false);
			mPluginResources = createResources(context,
					FileUtils.getLaunchApk());
		} catch (Exception e) {
			Logger.printException(e);
			Logger.logError(e.toString());
		}

		return mPluginResources;

	}

	/**
	 * Unlike getLaunchResources, this copies with true, replaces mPluginResources on each call and
	 * lets every exception reach the caller. With no class loader given, one is made over the same
	 * APK with the context's loader as parent, so the ResourceLoader always pairs resources and
	 * classes from one file.
	 */
	public static ResourceLoader loadLaunchResources(Context context,
			ClassLoader classLoader) throws IOException,
			IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		File localFile = FileUtils.getLaunchApk();
		FileUtils
				.copyAsset(mOriginBaseResources, "launchres.apk",
						localFile, true);

		mPluginResources = createResources(context, localFile);

		if (classLoader == null) {
			// Optimized dex output goes to the app-private "tmp" dir.
			final File tmp = context.getDir("tmp", Context.MODE_PRIVATE);
			classLoader = new DexClassLoader(localFile.getAbsolutePath(),
					tmp.getAbsolutePath(), null, context.getClassLoader());
		}

		return new ResourceLoader(mPluginResources, classLoader,
				"com.elvorix.jamlaunch.res");
	}

	/**
	 * Builds the same kind of loader loadLaunchResources makes when none is passed in: the APK's
	 * classes, with the context's loader as parent.
	 */
	private static ClassLoader createDexClassLoader(Context context, File file) {
		File tmp = context.getDir("tmp", Context.MODE_PRIVATE);
		return new DexClassLoader(file.getAbsolutePath(), tmp.getAbsolutePath(),
				null, context.getClassLoader());
	}

	public static String getPackagePath(JamUnityActivity activity) {
		if (enabled) {
			return FileUtils.getJamApk().toString();
		}
		return activity.getApplication().getPackageCodePath();
	}

	/**
	 * Calling this again re-reads both values from the new application, so a later call can switch
	 * enabled off.
	 */
	public static void init(Application app) {
		mOriginBaseResources = app.getResources();
		enabled = FileUtils.assetExistsIn(mOriginBaseResources, "logic.lvl");
	}

	/**
	 * Points the context's own cached Resources at the given AssetManager. The platform keeps
	 * those Resources as weak references whose holder moved across releases: below API 19 it is
	 * ActivityThread.mActiveResources; from 19 it is ResourcesManager.mActiveResources when that
	 * field exists, otherwise ResourcesManager.mResourceReferences.
	 */
	private static void injectAssets(Context context, AssetManager assets)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		
        Collection<WeakReference<Resources>> references = null;
        if(Build.VERSION.SDK_INT >= 19) {
            Class<?> resourcesManagerClass = Class.forName("android.app.ResourcesManager");
            Object resourcesManager = ReflectMethods.invokeStatic(resourcesManagerClass,"getInstance",new Object[0]);
            if(ReflectFields.findField(resourcesManagerClass, "mActiveResources") != null) {
            	ArrayMap<?, WeakReference<Resources>> activeResources19 =
            			(ArrayMap<?, WeakReference<Resources>>)ReflectFields.readField(resourcesManager,"mActiveResources",true);
                references = activeResources19.values();
            } else {
                references =
            			(Collection<WeakReference<Resources>>)ReflectFields.readField(resourcesManager,"mResourceReferences",true);
            }
        } else {
        	HashMap<?, WeakReference<Resources>> rawResoureces = (HashMap<?, WeakReference<Resources>>) ReflectFields.readField(ActivityThreadAccess.currentActivityThread(),"mActiveResources",true);
            references = rawResoureces.values();
        }
        
        final Resources contextResources = context.getResources();
        for (WeakReference<Resources> ref : references) {
            final Resources resource = ref.get();
            // Only the instance identical to the context's Resources is rebound; cleared
            // references and every other Resources are skipped, and if the context's instance is
            // not in the list nothing is rebound.
            if (resource == null || resource != contextResources) {
                continue;
            }

            // Older Resources hold mAssets directly; when setting it throws, the field is set on
            // the mResourcesImpl object instead, and a failure there propagates to the caller.
            try {
                ReflectFields.setFieldValue(resource, "mAssets", assets);
            } catch (Throwable ignored) {
                // fall back to the mAssets field held by mResourcesImpl
                final Object resourceImpl = ReflectFields.readField(resource,"mResourcesImpl",true);
                ReflectFields.setFieldValue(resourceImpl, "mAssets", assets);
            }

            // Re-applies the existing configuration and display metrics so they are set on the
            // newly installed AssetManager as well.
            resource.updateConfiguration(resource.getConfiguration(), resource.getDisplayMetrics());
        }

        // From API 21, every live Resources in the list, not only the context's, has its
        // mTypedArrayPool emptied by acquiring until it returns null. This keeps TypedArrays
        // pooled before the swap from being handed out again.
        if(Build.VERSION.SDK_INT >= 21) {
            for (WeakReference<Resources> ref : references) {
                Resources resources = ref.get();
                if (resources == null) {
                    continue;
                }
                Object typedArrayPool = ReflectFields.readField(resources,"mTypedArrayPool",true);
                while (ReflectMethods.invoke(typedArrayPool,"acquire") != null) {
                }
            }
        }

	}

	private static void setContextResources(Context context, Resources resources)
			throws IllegalAccessException, NoSuchFieldException {
		// getDeclaredField searches only the context's runtime class, so NoSuchFieldException is
		// thrown when mResources is declared on a superclass.
		Field mResourcesField = context.getClass().getDeclaredField("mResources");
		mResourcesField.setAccessible(true);
		mResourcesField.set(context, resources);
	}
	
    /**
     * Copies each entry of the context's nativeLibraryDir into libDir. listFiles gives null when
     * that directory is missing or unreadable, and reading its length then throws
     * NullPointerException.
     */
    public static void extractNativeLibs(Context context,File libDir, boolean overwrite) throws IOException
    {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        Logger.logDebug(">>>>> real installed .so dir path ... :" + applicationInfo.nativeLibraryDir);
        
        File apkSoDir = new File(applicationInfo.nativeLibraryDir);
        // loadNativeLibraries marks its library directory read-only, so write permission is asked
        // for before copying; the result of the request is ignored.
        libDir.setWritable(true);

        File[] files = apkSoDir.listFiles();
        int j = files.length;
        for (int k = 0;k < j;k++)
        {
            File localFile = files[k];
            FileUtils.copyFile(localFile, libDir, overwrite);
        }
        
    }
    
    /**
     * A null filter copies every file. Otherwise a file is copied when its absolute path ends with
     * any entry; for example {"libmain.so"} copies only .../libmain.so. An empty filter array
     * copies nothing.
     */
    private static void copyFilteredNativeLibs(Context context,File libDir, String[] libFilter, boolean overwrite) throws IOException
    {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        
        File apkSoDir = new File(applicationInfo.nativeLibraryDir);

        libDir.setWritable(true);
        File[] files = apkSoDir.listFiles();
        for (File localFile : files) {
            // matched starts true only for a null filter and is then OR-ed across entries, so one
            // matching suffix is enough.
            boolean matched = libFilter == null;
            if (libFilter != null) {
                for (int i = 0; i < libFilter.length; i++) {
                    matched |= localFile.getAbsolutePath().endsWith(libFilter[i]);
                }
            }
            if (matched) {
                FileUtils.copyFile(localFile, libDir, overwrite);
            }
        }
    }

	/**
	 * An IOException during the copy reaches the caller, so a missing or partial APK is not
	 * taken for extracted.
	 */
	public static void extractApk(Resources resources,
			File file, boolean overwrite) throws IOException {
		FileUtils
				.copyAsset(resources, "jamres.apk", file, overwrite);
	}


    /**
     * Does nothing unless enabled. Native libraries are wired first. Then the jam APK is added to
     * the activity's own AssetManager, and injectAssets rebinds the activity's Resources to that
     * same manager. Every exception is logged and swallowed, so the caller cannot tell whether the
     * injection succeeded.
     */
    public static void injectResources(JamUnityActivity activity, ReadyCallback callback) {
        if (enabled){
            try
            {
                Logger.logDebug("origin asset remote path:" + activity.getApplication().getPackageCodePath());
                Logger.logDebug("origin classloader:" + JamApplication.pluginClassLoader.toString());
                Logger.logDebug("current classloader:" + activity.getApplication().getClassLoader().toString());

                // Uses the application's base context, whose ApplicationInfo.nativeLibraryDir
                // loadNativeLibraries rewrites.
                loadNativeLibraries(activity.getApplication().getBaseContext(), FileUtils.getLibFile());

                // add asset path to asset manager
                AssetManager localAssetManager = activity.getAssets();
                File localJamFile = FileUtils.getJamApk();

                // The path is added to the existing manager rather than a new one, so the
                // installed package's assets stay reachable alongside the jam APK.
                localAssetManager.getClass()
                        .getMethod("addAssetPath", new Class[]{String.class})
                        .invoke(localAssetManager, new Object[]{localJamFile.getAbsolutePath()});
                injectAssets(activity, localAssetManager);

                Logger.logDebug("Start Inject Original Resource ");
                return;
            }catch(Exception e)
            {
                Logger.printException(e);
                Logger.logError("Inject resource dex failed:" + e.toString());
                return;
            }
        }
    	return;
    }

	/**
	 * Null when /proc/cpuinfo had no processor or Intel model name line, or could not be read.
	 */
	private static String getDefaultAbi() {
		return (String) readCpuInfo()[0];
	}

	/**
	 * Creates soPath if missing, then puts the ".dex" files in soPath that load in front of the
	 * class loader's dexElements. A file that fails to load is skipped.
	 */
	private static void injectDexElements(Context context, File soPath)
			throws IOException, IllegalAccessException {
		if (!soPath.exists()) {
			if (!soPath.mkdirs()) {
				throw new IOException("create dir " + soPath.getAbsolutePath()
						+ " failed!");
			}
		}
		Object pathList = ClassLoaderUtils
				.getPathList(context.getClassLoader());
		File[] dexFiles = soPath.listFiles();
		// Optimized output for every loaded dex goes to a dex_opt directory beside soPath, not
		// inside it.
		File localDexOptFile = new File(soPath.getParent(), "dex_opt");

		List<File> localDexFiles = new ArrayList<File>();
		int i = dexFiles.length;

		for (int j = 0; j < i; j++) {
			if (dexFiles[j].getName().endsWith(".dex")) {
				localDexFiles.add(dexFiles[j]);
			}
		}
		File[] localDexArr = localDexFiles.toArray(new File[localDexFiles.size()]);

		Object[] elements = (Object[]) ReflectFields.getFieldValue(pathList,"dexElements");
		// The new array uses dexElements' runtime element type so the merged result can be stored
		// back into that field. It is sized for every .dex file, and loaded counts only those that
		// produced an element.
		Object localArray = Array.newInstance(elements.getClass().getComponentType(),localDexArr.length);
		int loaded = 0;

		for (int m = 0; m < localDexArr.length; m++) {
			Object localElement = ClassLoaderUtils.loadDexElement(localDexArr[m],
					localDexOptFile);
			if (localElement != null) {
				Array.set(localArray, loaded++, localElement);
			}
		}

		// The loaded elements go first, so their classes are found before the app's own.
		Object[] merged = Arrays.copyOf((Object[]) localArray, loaded + elements.length);
		// copyOf keeps the loaded elements and pads to the full size. For example, 2 loaded out of
		// 3 files plus 5 existing elements gives 7 slots, with the old elements copied to indexes
		// 2 through 6.
		System.arraycopy(elements, 0, merged, loaded, elements.length);
		ReflectFields.setFieldValue(pathList,"dexElements",merged);
	}

	/**
	 * Maps the primary ABI by substring: anything containing arm, including arm64-v8a, yields
	 * armeabi-v7a, and anything containing 86, including x86_64, yields x86. Only a null or
	 * unmatched ABI falls through to os.arch, and readCpuInfo is the last resort.
	 */
	private static String getCpuAbi() {
        String arch = System.getProperty("os.arch").trim();
        String androidAbi = null;
        if(Build.VERSION.SDK_INT>=21)
        {
            androidAbi = Build.SUPPORTED_ABIS[0];
        }
        else
        {
            androidAbi = Build.CPU_ABI;
        }
        Logger.logDebug(">>> cup abis:" + androidAbi);
        if(androidAbi != null)
        {
            androidAbi = androidAbi.toLowerCase();
            if(androidAbi.contains("arm"))
            {
                return "armeabi-v7a";
            }
            if(androidAbi.contains("86"))
            {
                return "x86";
            }
        }

        Logger.logError(">>> can not get cup abis info!");
        // The os.arch tests run in order, so for example i686 matches the 86 suffix and returns
        // x86 before the 64 test is reached.
        if (arch.startsWith("armv"))
            return "armeabi-v7a";
        if (arch.endsWith("86"))
            return "x86";
        if (arch.endsWith("64"))
            return "x86_64";
        if (arch.contains("mips")) {
            return "mips";
        }
        return (String) readCpuInfo()[0];
	}

	/**
	 * Registers libDir as a native library path on JamApplication.pluginClassLoader, not on the
	 * context's own loader. It then marks the directory and the files it holds at that moment
	 * read-only.
	 */
	private static void loadNativeLibraries(Context context, File libDir)
			throws IOException, IllegalAccessException, InstantiationException,
			InvocationTargetException {

		// An existing directory passes. A failed mkdirs is logged and thrown before the class
		// loader is touched, so nothing is registered.
		if (!libDir.exists() && !libDir.mkdirs()) {
			Logger.logError("invoke native library failed,"
            		+" create dir " + libDir.getAbsolutePath()
                    + " failed!") ;
			throw new IOException("create dir " + libDir.getAbsolutePath()
					+ " failed!");
		}

		final String libDirPath = libDir.getAbsolutePath();
		
		ClassLoader appClassLoader = JamApplication.pluginClassLoader;
		ClassLoaderUtils.addNativeLibraryPath(appClassLoader,libDirPath);


		// setReadOnly results are ignored; only files already present are marked, and later copies
		// must first ask for write access as extractNativeLibs does.
		libDir.setReadOnly();
		
		File[] listFiles = libDir.listFiles();

		if (listFiles != null && listFiles.length > 0) {
			for (File file : listFiles) {
				file.setReadOnly();
			}
		}

		// After this, readers of this ApplicationInfo, including extractNativeLibs, get libDirPath
		// instead of the installed directory.
		context.getApplicationInfo().nativeLibraryDir = libDirPath;

		Logger.logDebug("invoke native library succeess @:"
				+ libDirPath);

	}

	private static Resources emptyResources() {
		return null;
	}

	/**
	 * Builds a fresh AssetManager holding only the given APK, so the returned Resources sees none
	 * of the app's own assets. Display metrics and configuration are read from the context at call
	 * time.
	 */
	private static Resources createResources(Context context, File localFile)
			throws IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		AssetManager localAssetManager = AssetManager.class
				.newInstance();
		localAssetManager
				.getClass()
				.getMethod("addAssetPath", new Class[] { String.class })
				.invoke(localAssetManager,
						new Object[] { localFile.getAbsolutePath() });

		return new Resources(
				localAssetManager,
				context.getResources().getDisplayMetrics(),
				context.getResources().getConfiguration());
	}

	private static void replaceContextResources(Context context,
			File file) throws IllegalAccessException, InstantiationException,
			NoSuchFieldException, NoSuchMethodException,
			InvocationTargetException {
		Field mResourcesField = context.getClass().getDeclaredField("mResources");
		mResourcesField.setAccessible(true);
		// The Resources is built before the field is set, so a failure while building leaves the
		// context's Resources unchanged.
		Resources resources = createResources(context, file);
		mResourcesField.set(context, resources);

		Logger.logDebug("Start Inject Resource :" + file.getAbsolutePath());
	}


	/**
	 * Parses /proc/cpuinfo once into [abi, number, feature]. A processor line sets slot 0 to
	 * armeabi-v7a and, when it contains ARMv, slot 1 to the digits after it. features containing
	 * neon sets slot 2, a model name containing Intel sets x86 and atom, and cpu family sets slot
	 * 1. Later lines overwrite earlier values.
	 */
	private static Object[] readCpuInfo() {
		Object[] cached = cpuInfoCache;
		if (cached != null)
			return cached;
		try {
			// The array is cached before parsing begins, so after a read or parse failure later
			// calls return the partly filled array without reading the file again.
			cpuInfoCache = new Object[3];
			InputStream stream = new FileInputStream(
					"/proc/cpuinfo");
			InputStreamReader localInputStreamReader = new InputStreamReader(
					stream);
			BufferedReader localBufferedReader = new BufferedReader(
					localInputStreamReader);
			try {
				while (true) {
					String line = localBufferedReader.readLine();
					if (line == null)
						break;
					// Lines are split on every colon, so a line whose value itself contains a
					// colon has more than two parts and is skipped.
					String[] parts = line.split(":");
					if (parts.length != 2)
						continue;
					String key = parts[0].trim();
					String value = parts[1].trim();
					if (key.compareToIgnoreCase("processor") == 0) {
						String version = "";
						if (value.indexOf("ARMv") >= 0) {
							// collect the digits following "ARMv"
							for (int index = value.indexOf("ARMv") + "ARMv".length(); index < value.length(); index++) {
								String digit = "" + value.charAt(index);
								if (!digit.matches("\\d")) {
									break;
								}
								version = version + digit;
							}
							cpuInfoCache[1] = Integer.parseInt(version);
						}
						cpuInfoCache[0] = "armeabi-v7a";
						
						continue;
						
					} else if (key.compareToIgnoreCase("features") == 0) {
						if (value.contains("neon")) {
							cpuInfoCache[2] = "neon";
						}
						
						continue;
					} else if (key.compareToIgnoreCase("model name") == 0) {
						if (value.contains("Intel")) {
							cpuInfoCache[0] = "x86";
							cpuInfoCache[2] = "atom";
						}
						
						continue;
					} else if (key.compareToIgnoreCase("cpu family") == 0) {
						cpuInfoCache[1] = Integer.parseInt(value);
						continue;
					}
				}
			} finally {
				localBufferedReader.close();
				localInputStreamReader.close();
				stream.close();
			}
		} catch (Exception localException) {
			Logger.printException(localException);
		}
		return cpuInfoCache;
	}

	/**
	 * Unlike injectResources, this hands injectAssets a new AssetManager holding only the given
	 * file, so the rebound Resources loses the installed package's assets.
	 */
	private static void injectAssetManager(Context context, File file)
			throws ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		AssetManager assetManager = AssetManager.class
				.newInstance();
		assetManager
				.getClass()
				.getMethod("addAssetPath", new Class[] { String.class })
				.invoke(assetManager, new Object[] { file.getAbsolutePath() });

		injectAssets(context, assetManager);
	}
}
