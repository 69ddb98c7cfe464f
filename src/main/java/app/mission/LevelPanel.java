package app.mission;

/**
 * A level panel: a LevelNameLabel placed under one leaves its text as it is. Only tested with
 * instanceof; no class of the tree is known to be one.
 */
public interface LevelPanel {
}
