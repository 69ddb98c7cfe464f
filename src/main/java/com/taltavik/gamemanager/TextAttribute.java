/*
 * Data holder that pairs a named attribute of a GameEntity with off and on float values, a tooltip
 * and a hint. It has plain getters and setters, and its toString leaves out the tooltip, hint and
 * enabled.
 */
package com.taltavik.gamemanager;

public class TextAttribute
{
    public String name;
    public String attribute;
    public float offValue;
    public float onValue;
    public String tooltip;
    public String hint;
    public GameEntity entity;

    /**
     * Starts false and has no accessor, so callers read and write it directly.
     */
    public boolean enabled = false;

    public GameEntity getEntity()
    {
        return entity;
    }

    public String getAttribute()
    {
        return attribute;
    }

    public String getName()
    {
        return name;
    }

    public float getOffValue()
    {
        return offValue;
    }

    public String getHint()
    {
        return hint;
    }

    public float getOnValue()
    {
        return onValue;
    }

    public String getTooltip()
    {
        return tooltip;
    }

    public void setEntity(GameEntity entity)
    {
        this.entity = entity;
    }

    public void setAttribute(String attribute)
    {
        this.attribute = attribute;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOffValue(float offValue)
    {
        this.offValue = offValue;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    public void setOnValue(float onValue)
    {
        this.onValue = onValue;
    }

    public void setTooltip(String tooltip)
    {
        this.tooltip = tooltip;
    }

    @Override
    public String toString()
    {
        return "name: " + this.name + ", attr: " + this.attribute + ", off: " + this.offValue + ", on: " + this.onValue + ", entity: " + this.entity;
    }
}
