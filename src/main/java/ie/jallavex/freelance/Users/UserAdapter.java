/*
 * Holds the users shown in a RecyclerView and binds each one to a row built from user_list_row.
 * Callers either replace or append the list, with a full data-set change, or call animateTo.
 * animateTo brings the current list in line with a new one through single removals, insertions and
 * moves, each notified on its own. Every method that changes the list follows the change with the
 * matching notify call, so the list and what the RecyclerView shows stay in step.
 */
package ie.jallavex.freelance.Users;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import ie.jallavex.freelance.Components.TagListView;
import ie.jallavex.freelance.R;
import ie.jallavex.freelance.SDK.Models.User;
import ie.jallavex.freelance.UI.AvenirTextView;
import ie.jallavex.freelance.UI.FontCache;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 before any data arrives. replaceUsers keeps the passed
     * list object itself as this field.
     */
    private ArrayList<User> users = new ArrayList<>();

    public User getUser(int index) {
        return users.get(index);
    }

    /**
     * Returns the live list; changes made through it send no notifications.
     */
    public ArrayList<User> getUsers() {
        return users;
    }

    public void replaceUsers(ArrayList<User> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    /**
     * Inserts each given user not already present at the index it has in the given list, with one
     * insert animation per item.
     */
    public void addUsers(List<User> users) {
        applyAndAnimateAdditions(users);
    }

    public User removeItem(int position) {
        final User user = users.remove(position);
        notifyItemRemoved(position);
        return user;
    }

    public void addUsersNoAnimations(List<User> users) {
        this.users.addAll(users);
        this.notifyDataSetChanged();
    }

    public void addItem(int position, User user) {
        users.add(position, user);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final User user = users.remove(fromPosition);
        users.add(toPosition, user);
        notifyItemMoved(fromPosition, toPosition);
    }
    /**
     * The order matters: removals leave only users in the new list, additions insert missing ones
     * at their target index, and moves fix the order. Example: current [A,B,C], new [C,A]. Removal
     * gives [A,C], nothing is added, and moving A from 0 to 1 gives [C,A].
     */
    public void animateTo(List<User> users) {
        applyAndAnimateRemovals(users);
        applyAndAnimateAdditions(users);
        applyAndAnimateMovedItems(users);
    }

    private void applyAndAnimateRemovals(List<User> newModels) {
        // Walks backwards so that removing index i doesn't shift the items still to be checked;
        // contains relies on User's equals.
        for (int i = users.size() - 1; i >= 0; i--) {
            final User user = users.get(i);
            if (!newModels.contains(user)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<User> newModels) {
        // Inserting at i works because removals already ran, so each insertion shifts later items
        // right toward their target positions.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final User user = newModels.get(i);
            if (!users.contains(user)) {
                addItem(i, user);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<User> newModels) {
        // Goes from the last target position down, moving each user whose current index differs
        // into place; users not present are skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final User user = newModels.get(toPosition);
            final int fromPosition = users.indexOf(user);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public AvenirTextView userTitleTextView;
        public AvenirTextView userStatusTextView;
        public SimpleDraweeView imageView;
        public TagListView tagListView;
        public LinearLayout proLayout;

        /**
         * Looks up the row's child views once, so binding doesn't search the row each time.
         */
        public UserViewHolder(View view) {
            super(view);
            userTitleTextView = (AvenirTextView) view.findViewById(R.id.user_cell_name);
            userStatusTextView = (AvenirTextView) view.findViewById(R.id.user_cell_status_text_view);
            imageView = (SimpleDraweeView) view.findViewById(R.id.user_cell_image_view);
            tagListView = (TagListView) view.findViewById(R.id.user_cell_tag_list_view);
        }
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // Rows are recycled between users, so every bind sets each field again, including the
        // image in both branches.
        User user = users.get(position);
        holder.userTitleTextView.setText(user.getName());
        holder.userTitleTextView.setSubstring(user.getFirstName(), FontCache.FontType.LIGHT);
        holder.userStatusTextView.setText(user.getUserDescription());
        if (user.getProfilePhoto() != null) {
            Uri uri = Uri.parse(user.getProfilePhoto());
            holder.imageView.setImageURI(uri);
        } else {
            holder.imageView.setImageURI("");
        }
        holder.tagListView.setupForTags(user.getTags());
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; the RecyclerView
        // attaches it.
        View userCell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_list_row, parent, false);
        return new UserViewHolder(userCell);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
