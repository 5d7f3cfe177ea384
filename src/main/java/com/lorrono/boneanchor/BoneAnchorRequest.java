package com.lorrono.boneanchor;

import java.util.List;

/**
 * One named bone anchor to author on a model.
 *
 * @param locatorName             locator the anchor is published under
 * @param rotationLocatorName     locator that gets the anchor relative to the model root, or null
 * @param chain                   bone names tried in order; null or empty leaves it to the fuzzy search
 * @param fuzzyTokenGroups        token groups; the lowercased bone name must contain a token of each group, or null
 * @param extendToFarthest        continue from the matched bone to its farthest-reaching descendant
 * @param bailIfNameIsRealLocator publish nothing when a chain entry is a locator the model already has
 */
public record BoneAnchorRequest(String locatorName, String rotationLocatorName, List<String> chain,
                                List<String[]> fuzzyTokenGroups, boolean extendToFarthest,
                                boolean bailIfNameIsRealLocator) {}
