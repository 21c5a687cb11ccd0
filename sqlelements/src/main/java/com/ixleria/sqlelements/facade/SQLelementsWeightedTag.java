package com.ixleria.sqlelements.facade;

import com.ixleria.core.tags.WeightedTag;

/**
 * A tag of the SQL Elements service with the number of instances it is assigned to.
 */
public class SQLelementsWeightedTag extends WeightedTag {
}
