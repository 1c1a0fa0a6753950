// Stand-in for Minecraft's EntityModelSet: the registered layer definitions, baked into ModelPart trees on request.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {

    /** host-side: the layer definitions, vanilla and registered through RegisterLayerDefinitions. */
    public final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition def = roots.get(location);
        if (def == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return def.bakeRoot();
    }
}
