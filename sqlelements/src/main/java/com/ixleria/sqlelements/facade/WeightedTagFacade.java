package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.tags.WeightedTag;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * Wrapper for all the tag facade operations for SQL elements
 */
public class WeightedTagFacade {

    /**
     * Comparator for comparing {@link SQLelementsWeightedTag}s by weight in descending order, then by name
     */
    public static final Comparator<SQLelementsWeightedTag> WEIGHTED_TAG_BY_WEIGHT_COMPARATOR = new Comparator<SQLelementsWeightedTag>() {

        // Only the weights are swapped, giving descending weight and ascending name on ties:
        // (c,7), (a,5), (B,5) sort as c, a, B.
        @Override
        public int compare(SQLelementsWeightedTag o1, SQLelementsWeightedTag o2) {
            return new CompareToBuilder().append(o2.getWeight(), o1.getWeight())
                    .append(StringUtils.lowerCase(o1.getName()), StringUtils.lowerCase(o2.getName()))
                    .toComparison();
        }
    };
    
    /**
     * Comparator for comparing {@link SQLelementsWeightedTag}s by name in ascending order, ignoring case
     */
    public static final Comparator<SQLelementsWeightedTag> WEIGHTED_TAG_BY_NAME_COMPARATOR = new Comparator<SQLelementsWeightedTag>() {

        @Override
        public int compare(SQLelementsWeightedTag o1, SQLelementsWeightedTag o2) {
            // Names are lower-cased before comparing. Null names sort first.
            return new CompareToBuilder().append(StringUtils.lowerCase(o1.getName()), StringUtils.lowerCase(o2.getName()))
                    .toComparison();
        }
    };

    /**
     * Comparator for comparing {@link com.ixleria.core.tags.WeightedTag}s in ascending order of their instance counts
     */
    public static final Comparator<WeightedTag> WEIGHTED_TAG_BY_INSTANCE_COUNT_COMPARATOR_ASC = new Comparator<WeightedTag>() {
        // Ascending weight, with ties broken by name ignoring case.
        @Override
        public int compare(WeightedTag weightedTag1, WeightedTag weightedTag2) {
            return doCompareWeight(weightedTag1.getWeight(), weightedTag2.getWeight(), weightedTag1.getName(),
                    weightedTag2.getName());
        }
    };

    /**
     * Comparator for comparing {@link com.ixleria.core.tags.WeightedTag}s in descending order of their instance counts
     */
    public static final Comparator<WeightedTag> WEIGHTED_TAG_BY_INSTANCE_COUNT_COMPARATOR_DESC = new Comparator<WeightedTag>() {
        @Override
        public int compare(WeightedTag weightedTag1, WeightedTag weightedTag2) {
            // Only the weights are swapped, so ties still sort by name ascending: (a,2), (b,2),
            // (c,3) gives c, a, b.
            return doCompareWeight(weightedTag2.getWeight(), weightedTag1.getWeight(), weightedTag1.getName(),
                    weightedTag2.getName());
        }
    };

    /**
     * Get all tags along with their weights.
     *
     * @return list of SQLelements weighted tags without duplicates, empty if the
     * 		rest call returned no tags
     * @throws RestException
     */
    public static List<SQLelementsWeightedTag> getSqlElementsTags() throws RestException {
        return getSqlElementsTags(false);
    }

    /**
     * Get all tags along with their weights.
     *
     * @param addEmpty flag passed on to the rest client's tag query
     * @return List of tags along with their use counts
     * @throws RestException
     */
    public static List<SQLelementsWeightedTag> getSqlElementsTags(boolean addEmpty) throws RestException {
        // addEmpty goes to the client unchanged. Duplicates are removed afterwards.
        return getListOfWeightedTags(new SQLelementsRestClient().getTags(addEmpty));
    }

    /**
     * Retrieves the 10 tags with highest scores in descending order
     * 
     * @return tags in descending order 
     * @throws RestException
     */
    public static List<SQLelementsWeightedTag> getTop10SqlElementsTags() throws RestException {

        // The result is a copy, so it is not a view of the sorted list.
        List<SQLelementsWeightedTag> result = new ArrayList<SQLelementsWeightedTag>();

        List<SQLelementsWeightedTag> tags = WeightedTagFacade.getSqlElementsTags();
        // This sorts in place the fresh list built by getListOfWeightedTags, not the client's
        // list.
        Collections.sort(tags, WEIGHTED_TAG_BY_WEIGHT_COMPARATOR);

        // limit set to 10
        result.addAll(tags.size() > 10 ? tags.subList(0, 10) : tags);

        return result;
    }

    /**
     * get tags used by instance
     * @param instanceId instance id
     * @return the tags of an instance
     * @throws RestException
     */
    public static List<SQLelementsWeightedTag> getInstanceTags(int instanceId) throws RestException {
        return getListOfWeightedTags(new SQLelementsRestClient().getInstanceTags(instanceId));
    }

    /**
     * Removes the duplicate tags from the list.
     * 
     * @param tagList list of tags to filter
     * @return unique tags in the list, empty if the list is null
     */
    private static List<SQLelementsWeightedTag> getListOfWeightedTags(List<SQLelementsWeightedTag> tagList) {
        // Keeps the first of each group of equal tags, in input order, using WeightedTag's equals.
        // The contains check makes this quadratic in the list size.
        List<SQLelementsWeightedTag> result = new ArrayList<SQLelementsWeightedTag>();
        if (tagList == null) {
            return result;
        }

        for (SQLelementsWeightedTag tag : tagList) {
            if (!result.contains(tag)) {
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * Compares weights first, then names lower-cased. Callers swap w1 and w2 to get descending
     * weight.
     */
    protected static int doCompareWeight(int w1, int w2, String name1, String name2) {
        return new CompareToBuilder().append(w1, w2).append(StringUtils.lowerCase(name1), StringUtils.lowerCase(name2))
                .toComparison();
    }

    /**
     * Returns a list of the tag values in the list.
     * 
     * @param weightedTags weighted tags of which values are to be returned
     * @return tag value list
     */
    public static List<String> getTagStrings(List<SQLelementsWeightedTag> weightedTags) {
        List<String> tags = new ArrayList<String>();
        // Keeps the input order, and duplicate names stay as they are.
        for (SQLelementsWeightedTag tag : weightedTags) {
            tags.add(tag.getName());
        }
        return tags;
    }

}
