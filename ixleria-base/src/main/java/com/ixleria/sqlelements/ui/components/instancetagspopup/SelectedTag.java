/*
 * A Tag that carries its check state in the popup and a flag telling whether the user changed it,
 * which decides whether saving sends it. The state defaults to NOT_SELECTED and the flag to false.
 */
package com.ixleria.sqlelements.ui.components.instancetagspopup;

import com.ixleria.core.tags.Tag;

public class SelectedTag extends Tag {
    private SelectedState selectedState = SelectedState.NOT_SELECTED;
    public SelectedState getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(SelectedState selectedState) {
        this.selectedState = selectedState;
    }
    
    private boolean isChanged;
    public boolean isChanged() {
		return isChanged;
	}
	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}


	public SelectedTag(String name) {
        super(name);
    }
    
    public SelectedTag(String name, SelectedState selectedState) {
        setName(name);
        this.selectedState = selectedState;
    }
    
	public SelectedTag(String name, SelectedState selectedState, boolean isChanged) {
		setName(name);
		this.selectedState = selectedState;
		this.isChanged = isChanged;
	}
}
