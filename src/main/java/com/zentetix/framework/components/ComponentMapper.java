/*
 * Walks a component tree depth-first and reports each node to a callback with its depth and a
 * dotted path uid, setting each child's parent uid on the way. mapComponentWrapper starts from the
 * wrapper's top-level components. mapComponentModel starts from a model's children and prefixes
 * their paths with that model's uid.
 */
package com.zentetix.framework.components;

public class ComponentMapper
{


    /**
     * An empty base path makes a top-level component's path just its own uid.
     */
    private final static String UID_BASE_PATH = "";
    private final static String UID_PATH_SEPARATOR = ".";

    /**
     * Returns a new instance on each call; the mapper keeps no state between calls.
     */
    public static ComponentMapper getInstance()
    {
        return new ComponentMapper();
    }

    public void mapComponentWrapper(ComponentWrapper componentWrapper, MapperCallbacks mapperCallbacks)
    {
        // A null wrapper or an empty component list returns without any callback.
        if (componentWrapper == null || componentWrapper.getComponents() == null || componentWrapper.getComponents().length == 0)
        {
            return;
        }

        for (ComponentWrapper.ComponentModel child : componentWrapper.getComponents())
        {
            map(child, 0, UID_BASE_PATH, mapperCallbacks);
        }
    }
    public void mapComponentModel(ComponentWrapper.ComponentModel componentModel, MapperCallbacks mapperCallbacks)
    {
        if (componentModel == null || componentModel.getComponents() == null || componentModel.getComponents().length == 0)
        {
            return;
        }

        for (ComponentWrapper.ComponentModel childObject : componentModel.getComponents())
        {
           childObject.setParent_uid(componentModel.getUid());
            // The given model itself is not reported. For example, with parent "a", child "b" is
            // reported as "a.b" at depth 1, and its child "c" as "a.b.c" at depth 2.
            map(childObject, 0, ""+componentModel.getUid()+'.', mapperCallbacks);
        }
    }
    private void map(ComponentWrapper.ComponentModel componentModel, int depth, String uid, MapperCallbacks mapperCallbacks)
    {

        if (componentModel == null)
        {
            return;
        }

        if (mapperCallbacks != null)
        {
            // Depth is reported as depth + 1, so the roots passed in at 0 appear at level 1.
            mapperCallbacks.onComponentFound(componentModel, depth + 1, "" + uid + componentModel.getUid());
        }

        if (componentModel.getComponents() == null || componentModel.getComponents().length == 0)
        {
            return;
        }

        for (ComponentWrapper.ComponentModel childObject : componentModel.getComponents())
        {
            // The parent uid is set before recursing, so a callback sees each child's parent
            // already filled in.
            childObject.setParent_uid(componentModel.getUid());
            map(childObject, depth + 1, ""+uid+componentModel.getUid()+'.', mapperCallbacks);
        }
    }

    public interface MapperCallbacks
    {
        void onComponentFound(ComponentWrapper.ComponentModel componentObject, int levelDepth, String uid);
    }

}
