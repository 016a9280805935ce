// Stand-in for the Unity engine's activity: shows the player view as its content and plays the game's calls from a file.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UnityPlayerActivity extends Activity {
	/** Main-looper time between two calls of the calls file, for the answers of the one before to arrive. */
	public static final long CALL_GAP_MS = 3000;

	public UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}

	/**
	 * Posts the file's calls to the main looper, CALL_GAP_MS apart. A line is "method args" on this
	 * activity or "some.Class.method args" on a class (static); the args are split into as many
	 * parts as the method has parameters, so the last one may hold spaces (JSON). Blank lines and
	 * lines starting with # are skipped.
	 */
	public void playCalls(File calls) throws IOException {
		long at = 0;
		for (final String line : Files.readAllLines(calls.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					play(line.trim());
				}
			}, at);
			at += CALL_GAP_MS;
		}
	}

	private void play(String line) {
		System.out.println("Unity call: " + line);
		int space = line.indexOf(' ');
		String name = space < 0 ? line : line.substring(0, space);
		String rest = space < 0 ? "" : line.substring(space + 1);
		int dot = name.lastIndexOf('.');
		try {
			Class<?> type = dot < 0 ? getClass() : Class.forName(name.substring(0, dot));
			String methodName = name.substring(dot + 1);
			for (Method method : type.getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				String[] parts = types.length == 0 ? (rest.isEmpty() ? new String[0] : null) : rest.split(" ", types.length);
				if (!method.getName().equals(methodName) || parts == null || parts.length != types.length) {
					continue;
				}
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					args[i] = types[i] == int.class ? Integer.valueOf(parts[i]) : types[i] == boolean.class ? Boolean.valueOf(parts[i]) : parts[i];
				}
				Object result = method.invoke(dot < 0 ? this : null, args);
				if (method.getReturnType() != void.class) {
					System.out.println("Unity call " + name + " returned " + result);
				}
				return;
			}
			System.out.println("Unity call " + name + ": no such method");
		} catch (Exception e) {
			System.out.println("Unity call " + name + " failed: " + e);
			e.printStackTrace(System.out);
		}
	}
}
