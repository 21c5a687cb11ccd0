/*
 * Static entry points for tags: each call creates a CoreRestClient and forwards to one
 * core-services request, turning Tag objects into their names first. The instance views build on
 * getAllInstancesForTag, which returns every instance with a selected flag. The assigned list and
 * the assigned ids filter that result locally, so each costs one request.
 */
package com.ixleria.core.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.instance.Instance;
import com.ixleria.core.instance.SelectedInstance;
import com.ixleria.core.rest.CoreRestClient;
import com.ixleria.core.tags.Tag;
import com.ixleria.core.tags.WeightedTag;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The tags of the core services and their assignment to instances.
 */
public class TagFacade {

    /**
     * Case-insensitive, so "Prod" and "prod" compare as equal.
     */
    public static final Comparator<String> TAG_NAME_COMPARATOR_ASC = String.CASE_INSENSITIVE_ORDER;

    public static List<WeightedTag> getTags() throws RestException {
        return new CoreRestClient().getTags();
    }

    public static void addTags(List<Tag> tags) throws RestException {
        new CoreRestClient().addTags(getNames(tags));
    }

    public static void deleteTags(List<Tag> tags) throws RestException {
        new CoreRestClient().deleteTags(getNames(tags));
    }

    public static void renameTag(String tagName, String newTagName) throws RestException {
        new CoreRestClient().renameTag(tagName, newTagName);
    }

    /**
     * @param monitored true for the instances the application monitors, false for the others
     */
    @SuppressWarnings("unchecked")
    public static <T extends Instance> List<T> getInstances(String applicationId, boolean monitored) throws RestException {
        // The elements are CoreInstance objects read by the client, so T must be a type
        // CoreInstance can be assigned to; the cast is unchecked, and another T fails only when an
        // element is used as T.
        return (List<T>) new CoreRestClient().getInstances(applicationId, monitored);
    }

    /**
     * @return the instances the tag is assigned to
     */
    public static List<SelectedInstance> getAssignedInstancesForTag(String tagName) throws RestException {
        List<SelectedInstance> assigned = new ArrayList<SelectedInstance>();
        // Keeps the server's order; an instance counts as assigned only when its Selected flag is
        // true.
        for (SelectedInstance instance : getAllInstancesForTag(tagName)) {
            if (instance.isSelected()) {
                assigned.add(instance);
            }
        }
        return assigned;
    }

    /**
     * @return every instance, selected when the tag is assigned to it
     */
    public static List<SelectedInstance> getAllInstancesForTag(String tagName) throws RestException {
        return new CoreRestClient().getTagInstances(tagName);
    }

    public static List<Integer> getAssignedInstanceIdsForTag(String tagName) throws RestException {
        List<Integer> ids = new ArrayList<Integer>();
        for (SelectedInstance instance : getAssignedInstancesForTag(tagName)) {
            ids.add(instance.getId());
        }
        return ids;
    }

    /**
     * Assigns the tag to exactly the named instances.
     */
    public static void setTagInstances(String tagName, List<String> instanceNames) throws RestException {
        new CoreRestClient().setTagInstances(tagName, instanceNames);
    }

    public static List<WeightedTag> getInstanceTags(int instanceId) throws RestException {
        return new CoreRestClient().getInstanceTags(instanceId);
    }

    public static void addTagsToInstance(int instanceId, List<? extends Tag> tags) throws RestException {
        new CoreRestClient().addInstanceTags(instanceId, getNames(tags));
    }

    public static void removeTagsFromInstance(int instanceId, List<? extends Tag> tags) throws RestException {
        new CoreRestClient().removeInstanceTags(instanceId, getNames(tags));
    }

    /**
     * Keeps the order and any duplicates of the tags; an empty list gives an empty name list,
     * which is still sent.
     */
    private static List<String> getNames(List<? extends Tag> tags) {
        List<String> names = new ArrayList<String>();
        for (Tag tag : tags) {
            names.add(tag.getName());
        }
        return names;
    }
}
