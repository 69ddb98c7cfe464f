package app.mission;

/**
 * A decoration: a StaminaEntity placed under one is hidden and not animated. Only tested with
 * instanceof; no class of the tree is known to be one.
 */
public interface DecorationEntity {
}
