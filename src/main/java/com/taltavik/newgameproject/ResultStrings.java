/*
 * Holds the static result-screen labels; the two counter labels end with a space before an
 * appended number.
 */
package com.taltavik.newgameproject;

public class ResultStrings {
    public static String victoryText = "VICTORY";
    public static String coinsCollectedText = "Coins Collected ";
    public static String defeatedText = "DEFEATED";
    public static String enemiesKilledText = "Enemies Killed ";
}
