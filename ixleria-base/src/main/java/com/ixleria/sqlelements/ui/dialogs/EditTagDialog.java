/*
 * Drives a modal dialog that adds, views or edits tags and links them to monitored instances.
 * doAfterCompose reads the operation, the tag names and the already-existing tags from the
 * execution arguments. It fills a list of MyInstance rows from the tag facade according to the
 * operation and binds that list to the servers grid as serversModel. The save handler checks the
 * name box and parses its text into Tag objects. It then creates or renames tags through TagFacade
 * and assigns the instances checked in serversModel to every parsed tag before closing.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.core.facade.CoreInstanceFacade;
import com.ixleria.core.facade.TagFacade;
import com.ixleria.core.instance.Instance;
import com.ixleria.core.instance.SelectedInstance;
import com.ixleria.core.tags.Tag;
import com.ixleria.core.tags.WeightedTag;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * This class represents the functionality available in the ADD/EDIT/VIEW tag dialog.
 */
public class EditTagDialog extends ModalDialogTemplate {

    /** The Constant ZUL_URL. */
    public static final String ZUL_URL = "/dialogs/editTagDialog.zul";

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The Constant OPERATION. */
    public static final String OPERATION = "operation";

    /** The Constant TAGS. */
    public static final String TAGS = "tags";

    /** The Constant EXISTING_TAGS_LIST. */
    public static final String EXISTING_TAGS_LIST = "existingTagList";

    /** The Enum Operation. */
    public enum Operation {

        /** The Add. */
        Add,

        /** The View. */
        View,

        /** The Edit. */
        Edit
    }

    /** The operation. */
    protected Operation operation = Operation.Edit;

    /** The tags. */
    protected List<String> tags = null;

    /** The application id. */
    protected int applicationId = 0;

    /** The original tag name. */
    protected String originalTagName = "";

    /** The instance list. */
    protected List<MyInstance> instanceList = new ArrayList<>();

    /** The existing tags. */
    protected List<WeightedTag> existingTags = null;

    /** The title label. */
    @Wire
    protected Label titleLabel;

    /** The tag name text box. */
    @Wire
    protected Textbox tagNameTextBox;

    /** The multi tag instructions. */
    @Wire
    protected Hlayout multiTagInstructions;

    /** The servers grid. */
    @Wire
    protected Grid serversGrid;

    /** The servers grid checkbox column. */
    @Wire
    protected Column serversGridCheckboxColumn;

    /** The server checkbox. */
    @Wire
    protected Checkbox serverCheckbox;

    /** The save button. */
    @Wire
    protected Button saveButton;

    /** The close cancel button. */
    @Wire
    protected Button closeCancelButton;

    /** The binder. */
    protected AnnotateDataBinder binder = null;

    /** The servers model. */
    public ListModelList<MyInstance> serversModel = new BindingListModelList<MyInstance>(new ArrayList<MyInstance>(), false);

    /**
     * {@inheritDoc}
     */
    @Override
    public void doAfterCompose(Window component) throws Exception {
        // Base composition runs first, and the wired fields below are touched only after it.
        super.doAfterCompose(component);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> args = (HashMap<String, Object>) Executions.getCurrent().getArg();
        if (args.containsKey(OPERATION)) {
            operation = (Operation) args.get(OPERATION);
        }
        if (args.containsKey(TAGS)) {
            tags = (List<String>) args.get(TAGS);
            // Only the first name in the list is treated as the tag being viewed or edited; an
            // empty list leaves originalTagName empty.
            if (!tags.isEmpty()) {
                originalTagName = tags.get(0);
            }
        }
        if (args.containsKey(EXISTING_TAGS_LIST)) {
            // Only the Add path reads this list, to reject new names that already exist.
            existingTags = (List<WeightedTag>) args.get(EXISTING_TAGS_LIST);
        }

        applicationId = CoreInstanceFacade.getSqlElementsApplicationId();

        // These defaults are overwritten in each case; View keeps the empty pattern, and its
        // textbox is disabled anyway.
        String regexValidPattern = "";
        boolean displayMultiTagInstructions = false;
        String textboxLength = "";
        String serverGridHeight = "";
        switch (operation) {
        case Add:
            titleLabel.setValue(ELFunctions.getMessage("Labels.manage-tags-add-tag"));

            // Add offers every monitored instance, each row starting unchecked.
            instanceList.addAll(getAllMonitoredInstances());

            // Accepts one or more semicolon-separated names, each starting with a letter or digit
            // followed by up to 19 more allowed characters, with optional surrounding spaces.
            // Empty segments after a semicolon are allowed, so "alpha; beta;" matches while "-x"
            // does not.
            regexValidPattern = "(\\s*[a-zA-Z0-9][a-zA-Z0-9-_':()#!.@\\s]{0,19}\\s*)(;((\\s*)|(\\s*[a-zA-Z0-9][a-zA-Z0-9-_':()#!.@\\s]{0,19}\\s*)))*";
            textboxLength = "515px";
            displayMultiTagInstructions = true;
            serverGridHeight = "250px";
            break;

        case View:
            titleLabel.setValue(ELFunctions.getMessage("Labels.manage-tags-view-tag"));
            // View is read-only: the name box is disabled, the checkbox column, header checkbox
            // and save button are hidden, and the cancel button is relabelled as close.
            tagNameTextBox.setDisabled(true);
            serversGridCheckboxColumn.setVisible(false);
            serverCheckbox.setVisible(false);
            saveButton.setVisible(false);
            closeCancelButton.setLabel(ELFunctions.getLabel("Messages.close"));
            // View lists only the instances currently assigned to the tag.
            instanceList.addAll(getTagInstances(originalTagName));
            if (instanceList.size() == 0) {
                serversGrid.setEmptyMessage(ELFunctions.getMessage("Messages.manage-tags-no-instances-associated"));
            }
            textboxLength = "200px";
            displayMultiTagInstructions = false;
            serverGridHeight = "275px";
            break;

        case Edit:
            titleLabel.setValue(ELFunctions.getMessage("Labels.manage-tags-edit-tag"));

            // Edit lists the instances returned by getAllInstancesForTag, and each row keeps the
            // selected flag supplied by its SelectedInstance.
            instanceList.addAll(getAllTagInstances(originalTagName));

            // Same name rule as Add but without the semicolon repetition, so only a single name
            // passes.
            regexValidPattern = "(\\s*[a-zA-Z0-9][a-zA-Z0-9-_':()#!.@\\s]{0,19}\\s*)";
            textboxLength = "200px";
            displayMultiTagInstructions = false;
            serverGridHeight = "275px";
            break;
        }
        tagNameTextBox.setValue(originalTagName);
        tagNameTextBox.setWidth(textboxLength);
        // Uses ZK's "/regex/: message" constraint form, which rejects non-matching text with the
        // given label.
        tagNameTextBox.setConstraint("/" + regexValidPattern + "/: " + ELFunctions.getLabel("Labels.manage-tags-invalid-tag-name"));
        multiTagInstructions.setVisible(displayMultiTagInstructions);
        serversGrid.setHeight(serverGridHeight);
        // Replaces the empty placeholder model from the field initializer with one over the rows
        // gathered above; this must happen before the model is bound.
        serversModel = new BindingListModelList<MyInstance>(instanceList, false);
        binder = new AnnotateDataBinder(component);
        // Registers the model under the name serversModel, then loads every binding so the grid is
        // filled.
        binder.bindBean("serversModel", serversModel);
        binder.loadAll();

        // Read-only View puts focus on the close button, and the other modes focus the editable
        // name.
        if (operation == Operation.View) {
            closeCancelButton.setFocus(true);
        } else {
            tagNameTextBox.setFocus(true);
        }
    }

    /**
     * Save button on click.
     */
    @Listen("onClick = button#saveButton")
    public void saveEventHandler() {
        // Text that fails the constraint stops the save and leaves the dialog open.
        if (!tagNameTextBox.isValid()) {
            return;
        }

        Object result = null;
        List<Tag> parsedTags = null;
        switch (operation) {
        case Add:
            // parseTags splits on semicolons, trims each part, and drops empty and repeated names.
            parsedTags = parseTags(tagNameTextBox.getValue());
            if (parsedTags != null) {
                boolean duplicate = false;
                if (existingTags != null) {
                    // Comparison ignores case, so "Prod" collides with an existing "prod". Any
                    // collision stops the whole add, and no tag is created.
                    for (Tag parsedTag : parsedTags) {
                        for (WeightedTag existingTag : existingTags) {
                            if (existingTag.getName().equalsIgnoreCase(parsedTag.getName())) {
                                duplicate = true;
                                break;
                            }
                        }
                    }
                }
                if (!duplicate) {
                    try {
                        // Tags are created before instances are assigned so the assignment has
                        // tags to attach to. On failure the error is shown and the dialog stays
                        // open.
                        TagFacade.addTags(parsedTags);
                    } catch (Exception e) {
                        WebUtil.showErrorBox(e, "Labels.manage-tags-failed-add-tags");
                        return;
                    }
                    // Links the checked instances to every new tag, then closes.
                    addGridSelectedInstancesToTag(parsedTags);
                    ((Window) getSelf()).detach();
                } else {
                    WebUtil.showErrorBox("Labels.manage-tags-duplicate-add-tags");
                }
            }
            break;

        case Edit:
            parsedTags = parseTags(tagNameTextBox.getValue());
            if (parsedTags != null) {
                // The Edit pattern admits one name, so the first parsed tag holds the new name.
                String newTagName = parsedTags.get(0).getName();
                // Renames only when the trimmed text differs from the original, with case counted.
                // For example, changing "prod" to "Prod" still renames.
                if (!originalTagName.equals(newTagName)) {
                    try {
                        TagFacade.renameTag(originalTagName, newTagName);
                    } catch (Exception e) {
                        WebUtil.showErrorBox(e, "Labels.manage-tags-failed-add-tags");
                        return;
                    }
                }
                // Runs after the rename so the instances are set on the tag under its new name.
                addGridSelectedInstancesToTag(parsedTags);
                ((Window) getSelf()).detach();
            }
            break;
        }
    }

    /**
     * Close button on click.
     */
    @Listen("onClick = button#closeCancelButton")
    public void closeEventHandler() {
        ((Window) getSelf()).detach();
    }

    /**
     * Parses the tags.
     *
     * @param semicolonSeparatedTags the semicolon separated tags
     * @return the list
     */
    private List<Tag> parseTags(String semicolonSeparatedTags) {
        List<Tag> tags = new ArrayList<Tag>();
        Set<String> parsedSet = new HashSet<String>();

        // Example: " prod ; test;;prod " yields tags "prod" and "test". StringTokenizer skips the
        // empty segment between the two semicolons, and parsedSet filters the second "prod". The
        // duplicate check counts case, so "Prod" and "prod" would both be kept.
        String trimmed = semicolonSeparatedTags.trim();
        StringTokenizer toke = new StringTokenizer(trimmed, ";");
        while (toke.hasMoreElements()) {
            String newTagName = toke.nextToken().trim();
            if (newTagName.length() != 0) {
                // filter out duplicates
                if (!parsedSet.contains(newTagName)) {
                    parsedSet.add(newTagName);
                    Tag tag = new Tag();
                    tag.setName(newTagName);
                    tags.add(tag);
                }
            }
        }
        // Returns an empty list, not null, when the text holds only separators or spaces.
        return tags;
    }

    /**
     * Populates our special list.
     *
     * @return the all monitored instances
     */
    private List<MyInstance> getAllMonitoredInstances() {
        // If loading fails the list stays empty, so the dialog is detached and the method still
        // returns an empty list.
        List<Instance> instances = new ArrayList<Instance>();
        try {
            instances = TagFacade.<Instance> getInstances(applicationId + "", true);
        } catch (Exception e) {
            WebUtil.showErrorBox(e, "Labels.manage-tags-failed-load-instances");

            // close the dialog since the instances could not be loaded
            ((Window) getSelf()).detach();
        }
        // Sorted with the shared monitored-instance comparator so the rows appear in that
        // comparator's order.
        Collections.sort(instances, WebUtil.CORE_MONITORED_INSTANCE_COMPARATOR);
        List<MyInstance> adapters = new ArrayList<MyInstance>();
        for (Instance core : instances) {
            // Rows start unchecked; only name and comments are carried into the grid.
            adapters.add(new MyInstance(false, core.getName(), core.getComments()));
        }
        return adapters;
    }

    /**
     * This method gets set of instances for a tag.
     *
     * @param tagName the tag name
     * @return the tag instances
     */
    private List<MyInstance> getTagInstances(String tagName) {
        List<SelectedInstance> instances = new ArrayList<SelectedInstance>();
        try {
            // Asks only for instances already assigned to the tag; on failure the list stays empty
            // after the dialog is detached.
            instances.addAll(TagFacade.getAssignedInstancesForTag(tagName));
        } catch (Exception e) {
            WebUtil.showErrorBox(e, "Labels.manage-tags-failed-load-instances");

            // close the dialog since the instances could not be loaded
            ((Window) getSelf()).detach();
        }

        Collections.sort(instances, WebUtil.CORE_SELECTED_INSTANCE_COMPARATOR);
        List<MyInstance> adapters = new ArrayList<MyInstance>();
        for (SelectedInstance core : instances) {
            adapters.add(new MyInstance(core));
        }
        return adapters;
    }

    /**
     * This method gets set of instances for a tag.
     *
     * @param tagName the tag name
     * @return all tag instances
     */
    private List<MyInstance> getAllTagInstances(String tagName) {
        List<SelectedInstance> instances = new ArrayList<SelectedInstance>();
        try {
            // Unlike getTagInstances, this asks for all instances for the tag, and each row keeps
            // its SelectedInstance's selected flag.
            instances.addAll(TagFacade.getAllInstancesForTag(tagName));
        } catch (Exception e) {
            WebUtil.showErrorBox(e, "Labels.manage-tags-failed-load-instances");

            // close the dialog since the instances could not be loaded
            ((Window) getSelf()).detach();
        }

        Collections.sort(instances, WebUtil.CORE_SELECTED_INSTANCE_COMPARATOR);
        List<MyInstance> adapters = new ArrayList<MyInstance>();
        for (SelectedInstance core : instances) {
            adapters.add(new MyInstance(core));
        }
        return adapters;
    }

    /**
     * Adds the grid selected instances to tag.
     *
     * @param tags
     *            the tags list
     */
    private void addGridSelectedInstancesToTag(List<Tag> tags) {
        List<String> instanceNames = new ArrayList<String>();
        // Reads the checked state from the bound model, so selection changes must already be in
        // each MyInstance's selected field when save runs.
        for (MyInstance instance : serversModel) {
            if (instance.isSelected()) {
                instanceNames.add(instance.getName());
            }
        }

        // The same name list is applied to every tag. A failure for one tag shows an error and the
        // loop moves on to the next, and the caller still closes the dialog.
        for (Tag tag : tags) {
            try {
                TagFacade.setTagInstances(tag.getName(), instanceNames);
            } catch (Exception e) {
                WebUtil.showErrorBox(e, "Labels.manage-tags-failed-add-instances");
            }
        }
    }

    /**
     * Inner class wrapper for the selected instances.
     */
    public class MyInstance {

        /** The selected. */
        private boolean selected;

        /** The name. */
        private String name;

        /** The comments. */
        private String comments;

        /**
         * Instantiates a new my instance.
         *
         * @param selected the selected
         * @param name the name
         * @param comments the comments
         */
        public MyInstance(boolean selected, String name, String comments) {
            this.selected = selected;
            this.name = name;
            this.comments = comments;
        }

        /**
         * Instantiates a new my instance.
         *
         * @param si the si
         */
        public MyInstance(SelectedInstance si) {
            // Copies selected, name and comments once at construction; later setSelected calls
            // change only this row.
            this.selected = si.isSelected();
            this.name = si.getName();
            this.comments = si.getComments();
        }

        /**
         * Checks if is selected.
         *
         * @return true, if is selected
         */
        public boolean isSelected() {
            return selected;
        }

        /**
         * Sets the selected.
         *
         * @param selected the new selected
         */
        public void setSelected(boolean selected) {
            // The only setter, so a row's checked state can change after construction while name
            // and comments stay fixed.
            this.selected = selected;
        }

        /**
         * Gets the name.
         *
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * Gets the comments.
         *
         * @return the comments
         */
        public String getComments() {
            return comments;
        }
    }
}
