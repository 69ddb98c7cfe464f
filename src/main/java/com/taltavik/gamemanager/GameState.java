/*
 * Holds the static camera position, input lock and countdown. initialize sets the countdown to 5
 * and centres the camera on the screen.
 */
package com.taltavik.gamemanager;

public class GameState {


    public static Vector22 cameraPosition;

    public static boolean lockInput;
    public static int countdown;

    public boolean enabled = false;

    public static void initialize() {
        countdown = 5;
        cameraPosition = new Vector22(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }
}
