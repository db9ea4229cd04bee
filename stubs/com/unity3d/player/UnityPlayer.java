package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (the engine itself is not part of this project).
 * It is a plain FrameLayout that records the messages Java sends to the game; the engine's other
 * calls do nothing.
 */
public class UnityPlayer extends FrameLayout {

	public static Activity currentActivity;
	/** Every message sent to the game, as "object.method(arg)", oldest first. */
	public static final List<String> messages = new ArrayList<String>();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String object, String method, String arg) {
		String line = object + "." + method + "(" + arg + ")";
		System.out.println("[game] " + line);
		messages.add(line);
	}

	public Bundle getSettings() {
		return new Bundle();
	}

	public void configurationChanged(Configuration config) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public boolean injectEvent(InputEvent event) {
		return false;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void quit() {
	}
}
