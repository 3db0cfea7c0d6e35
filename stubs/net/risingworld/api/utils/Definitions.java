// Stand-in for the Rising World plugin API: a small table of the game's object definitions.
package net.risingworld.api.utils;

public class Definitions {

    public static class ObjectDefinition {

        private final int id;
        private final String name;
        private final boolean chest;

        ObjectDefinition(int id, String name, boolean chest) {
            this.id = id;
            this.name = name;
            this.chest = chest;
        }

        public int getID() {
            return id;
        }

        public boolean isChest() {
            return chest;
        }
    }

    private static final ObjectDefinition[] OBJECTS = {
        new ObjectDefinition(1, "chest", true),
        new ObjectDefinition(2, "door", false),
    };

    // The definition of that type id, or null for none
    public static ObjectDefinition getObjectDefinition(int id) {
        for (ObjectDefinition definition : OBJECTS) {
            if (definition.getID() == id) {
                return definition;
            }
        }
        return null;
    }

    // The definition of that name, or null for none
    public static ObjectDefinition getObjectDefinition(String name) {
        for (ObjectDefinition definition : OBJECTS) {
            if (definition.name.equals(name)) {
                return definition;
            }
        }
        return null;
    }
}
