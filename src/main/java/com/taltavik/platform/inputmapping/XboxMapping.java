package com.taltavik.platform.inputmapping;

/**
 * Controller inputs that are sticks, not buttons, under the names the input mapper gives them.
 */
public class XboxMapping {
    public enum AxisInput {
        LEFT_STICK(0), RIGHT_STICK(1);

        public final int id;

        AxisInput(int id) {
            this.id = id;
        }

        /** Id of the stick of that name; -1 when the name is not a stick. */
        public static int getID(String name) {
            for (AxisInput axis : values()) {
                // Case and surrounding blanks are ignored, so "left_stick " gives 0. A null name
                // throws.
                if (axis.name().equalsIgnoreCase(name.trim())) {
                    return axis.id;
                }
            }
            return -1;
        }
    }
}
