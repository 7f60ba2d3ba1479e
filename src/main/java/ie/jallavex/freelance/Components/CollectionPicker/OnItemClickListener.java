/*
 * Callback receiving a toggled tag and its index in the picker.
 */
package ie.jallavex.freelance.Components.CollectionPicker;

import ie.jallavex.freelance.SDK.Models.Tag;

public interface OnItemClickListener {

	void onClick(Tag item, int position);
}
