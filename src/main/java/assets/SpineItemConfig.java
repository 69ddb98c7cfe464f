package assets;

import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import java.io.File;

import org.json.JSONObject;

/**
 * An extra Spine animation of a server-driven offer, attached to a bone of the offer's skeleton
 * (ProductPopup.SpineItem). The skeleton is read from jsonFile when it exists, else from
 * binaryFile.
 */
public class SpineItemConfig {
    public File atlasFile, jsonFile, binaryFile;
    public float skeletonScale, scale;
    public String animationName, boneName;

    public SpineItemConfig(JSONObject json) {
        atlasFile = DynamicIAPProduct.file(json, "atlasFile");
        jsonFile = DynamicIAPProduct.file(json, "jsonFile");
        binaryFile = DynamicIAPProduct.file(json, "binaryFile");
        // Both scales are 1 when the JSON omits them.
        skeletonScale = (float) json.optDouble("skeletonScale", 1);
        scale = (float) json.optDouble("scale", 1);
        // Names the JSON omits are null rather than empty.
        animationName = json.optString("animationName", null);
        boneName = json.optString("boneName", null);
    }
}
