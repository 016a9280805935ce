/*
 * Uses reflection on the private pathList of Android's dex class loaders to read dex elements and
 * to put an extra native library directory ahead of the app's own. loadDexElement builds a
 * DexClassLoader over a file and returns its first dex element. addNativeLibraryPath builds one
 * new element of the same runtime type as the existing ones, prepends it with concatArrays, and
 * writes the combined array back. From API 23 the field read and written is
 * nativeLibraryPathElements; below that it is nativeLibraryDirectories.
 */
package com.elvorix.download;

import android.os.Build;

import com.elvorix.download.reflect.ReflectUtils;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ClassLoaderUtils {

    /**
     * 获取当前的PathClassLoader
     *
     * @return
     */
    private static PathClassLoader getPathClassLoader() {
        // The cast only holds when this class was loaded by a PathClassLoader; any other loader
        // type throws ClassCastException here.
        return (PathClassLoader) ClassLoaderUtils.class.getClassLoader();
    }

    /**
     * 获取根类加载器，即BootClassLoader
     *
     * @return
     */
    private static ClassLoader getRootClassLoader() {
        ClassLoader classLoader = ClassLoaderUtils.class.getClassLoader();
        ClassLoader ret = null;
        // Walks up the parent chain, and ret ends as the last non-null loader, the one whose
        // parent is null; if this class's own loader is null, the result is null.
        while (classLoader != null) {
            ret = classLoader;
            classLoader = classLoader.getParent();
        }
        return ret;
    }

    /**
     * 获取当前ClassLoader中的pathList对象中的dexElements属性
     *
     * @param pathList
     * @return
     * @throws IllegalAccessException
     */
    private static Object getDexElements(Object pathList) throws IllegalAccessException {
        // Reads the array of dex elements that the DexPathList keeps for the loader.
        return ReflectUtils.getField(pathList, "dexElements");
    }

    /**
     * 获取dex文件的第一个Element
     *
     * @param dexPath
     * @param outDir
     * @return
     * @throws IllegalAccessException
     */
    public static Object loadDexElement(File dexPath, File outDir) throws IllegalAccessException {
        // 跟PathClassLoader同级，都继承自BaseDexClassLoader
        DexClassLoader dexClassLoader = new DexClassLoader(dexPath.getAbsolutePath(), outDir
                .getAbsolutePath(), null, getPathClassLoader());
        // The new loader gets no native library path and has the app's PathClassLoader as its
        // parent, so only the dex given here fills its pathList.
        Object pathList = ReflectUtils.getField(dexClassLoader, "pathList");
        Object dexElements = getDexElements(pathList);

        // Array.get on index 0 of an empty array would throw, so an empty dex element array
        // returns null instead.
        if (Array.getLength(dexElements) == 0) {
            return null;
        }
        return Array.get(dexElements, 0);
    }

    /**
     * 获取ClassLoader中的pathList对象
     */
    public static Object getPathList(Object dexClassLoader) throws IllegalAccessException {
        // Works on any loader object that has a pathList field; the parameter is not checked to be
        // a DexClassLoader.
        return ReflectUtils.getField(dexClassLoader, "pathList");
    }

    /**
     * 获取pathList中的so目录数组
     */
    static Object getNativeLibraryElements(ClassLoader classLoader)
            throws IllegalAccessException {
        Object pathList = ReflectUtils.getField(classLoader, "pathList");
        // Reads the same field that addNativeLibraryPath later writes, chosen by the same API 23
        // check, so the two methods see the same array.
        Object[] elements = (Object[]) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                // 使用环绕 三目运算符时，需要强转赋值，不支持隐式转换
                ReflectUtils.getField(pathList, "nativeLibraryPathElements") : ReflectUtils
                .getField(pathList,
                "nativeLibraryDirectories"));
        return elements;
    }

    /**
     * 拼接数组
     */
    private static Object concatArrays(Object arr1, Object arr2) {
        // The result takes arr1's component type, so every element of arr2 must be assignable to
        // it or Array.set throws IllegalArgumentException.
        Class<?> componentType = arr1.getClass().getComponentType();
        int length1 = Array.getLength(arr1);
        int length2 = Array.getLength(arr2);
        int totalLength = length1 + length2;
        Object result = Array.newInstance(componentType, totalLength);
        // Example: lengths 1 and 3 give 4 slots; index 0 copies arr1[0], and indices 1 to 3 copy
        // arr2[0] to arr2[2] through index minus length1.
        for (int index = 0; index < totalLength; ++index) {
            if (index < length1) {
                Array.set(result, index, Array.get(arr1, index));
            } else {
                Array.set(result, index, Array.get(arr2, index - length1));
            }
        }
        return result;
    }

    /**
     * 将Patch的so目录追加到nativeLibraryDirectories，
     * 即获取new Element()对象，插到应用so目录的最前面
     */
    public static void addNativeLibraryPath(ClassLoader classLoader, String nativePath) throws
            IllegalAccessException, InstantiationException, InvocationTargetException {
        Object pathList = ReflectUtils.getField(classLoader, "pathList");
        // The method needs at least one existing element, because elements[0] is used both to find
        // the constructor and to type the new array.
        Object[] elements = (Object[]) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                ReflectUtils.getField(pathList, "nativeLibraryPathElements") : ReflectUtils
                .getField(pathList,
                "nativeLibraryDirectories"));

        // 创建一个Element对象
        Object PatchElement = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Takes the first public constructor of the element class and fills its arguments by
            // type. Each File parameter gets the patch directory, each boolean gets true, and any
            // other parameter stays null.
            Constructor<?> constructor = elements[0].getClass().getConstructors()[0];
            constructor.setAccessible(true);
            Class<?>[] paramTypes = constructor.getParameterTypes();
            Object[] actualParamValues = new Object[paramTypes.length];

            for (int i = 0; i < paramTypes.length; i++) {
                if (paramTypes[i] == File.class) {
                    actualParamValues[i] = new File(nativePath);
                } else if (paramTypes[i] == boolean.class) {
                    actualParamValues[i] = true;
                }
            }
            PatchElement = constructor.newInstance(actualParamValues);
        } else {
            // Below API 23 the list holds plain File directories, so the new entry is simply a
            // File for the path.
            PatchElement = new File(nativePath);
        }

        // 创建一个Element对象数组
        Object PatchElementArray = Array.newInstance(elements[0].getClass(), 1);
        Array.set(PatchElementArray, 0, PatchElement);

        // The patch element goes first, so its directory is searched before the app's own native
        // library directories.
        Object appendElementArray = concatArrays(PatchElementArray, elements);

        // 重新赋值到 ClassLoader 中
        pathList = ReflectUtils.getField(classLoader, "pathList");
        // Writes back to the same field that was read above, chosen by the same API level check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ReflectUtils.setField(pathList, "nativeLibraryPathElements", appendElementArray);
        } else {
            ReflectUtils.setField(pathList, "nativeLibraryDirectories", appendElementArray);
        }
    }
}
