/*
 * Caches the tags of one sector behind a lazily created singleton. getTags answers from the cache
 * when it is non-empty and was loaded for the same sector. Otherwise it fetches that sector's tags
 * asynchronously and, on a 200 with a body, replaces the cache and calls back. Other responses and
 * network failures never reach the callback.
 */
package ie.jallavex.freelance.SDK.Managers;

import ie.jallavex.freelance.SDK.Models.Tag;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TagManager {

    private static TagManager _tagManager = null;
    private ArrayList<Tag> tags = new ArrayList<>();
    /**
     * -1 marks that no sector has been loaded yet.
     */
    private int sectorId = -1;

    public static TagManager getInstance() {
        if (_tagManager == null)
            _tagManager = new TagManager();
        return _tagManager;
    }

    /**
     * Checks only for emptiness, so it returns false while tags of a different sector are cached.
     */
    public Boolean needsLoading() {
        return tags.isEmpty();
    }

    public void getTags(final int sectorId, final TagManagerResponse tagManagerResponse) {

        if (!tags.isEmpty() && sectorId == this.sectorId) {
            // A cache hit calls back at once on the calling thread, before getTags returns; a
            // fetch calls back later through Retrofit.
            tagManagerResponse.onLoadTags(tags);
        }
        else
        {
            APIManager.get().getTags(sectorId).enqueue(new Callback<List<Tag>>() {
                @Override
                public void onResponse(Call<List<Tag>> call, Response<List<Tag>> response) {
                    if (response.code() == 200 && response.body() != null) {
                        // Recorded with the tags, so a failed load keeps no other sector's tags
                        // under this id.
                        TagManager.this.sectorId = sectorId;
                        // The same list object is handed to the callback, so changes a caller
                        // makes to it also change the cache.
                        tags = new ArrayList<>(response.body());
                        tagManagerResponse.onLoadTags(tags);
                    }
                }

                @Override
                public void onFailure(Call<List<Tag>> call, Throwable t) {

                }
            });
        }
    }

    public interface TagManagerResponse {
        void onLoadTags(ArrayList<Tag> tags);
    }
}
