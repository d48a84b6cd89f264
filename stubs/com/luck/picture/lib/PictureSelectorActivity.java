// Stands in for PictureSelector's picker screen: lists the device's images (and videos when asked) through
// LocalMediaLoader, by file name; a tap selects or unselects one, up to the given number, and the done button
// returns the selection as an ArrayList<LocalMedia> under PictureSelector.EXTRA_RESULT_SELECTION.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.model.LocalMediaLoader;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    private static final String EXTRA_MAX = "max";
    private static final String EXTRA_WITH_VIDEO = "with_video";

    private final List<LocalMedia> media = new ArrayList<>();
    private ArrayAdapter<String> names;
    private ListView list;

    /** The picker of up to [max] images, and videos too when [withVideo]. */
    public static Intent intent(Context context, int max, boolean withVideo) {
        return new Intent(context, PictureSelectorActivity.class).putExtra(EXTRA_MAX, max)
                .putExtra(EXTRA_WITH_VIDEO, withVideo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int max = Math.max(1, getIntent().getIntExtra(EXTRA_MAX, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> done());
        root.addView(done);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
        list.setAdapter(names);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // A tap past max is undone silently here. PictureSelector instead keeps the item
            // unselected and shows a message naming the limit.
            if (list.getCheckedItemCount() > max) list.setItemChecked(position, false);
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        load(PictureMimeType.ofImage(), getIntent().getBooleanExtra(EXTRA_WITH_VIDEO, false));
    }

    private void load(int type, boolean thenVideos) {
        new LocalMediaLoader(this, type).loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(List<LocalMediaFolder> folders) {
                // The first folder holds all the media of the kind.
                if (!folders.isEmpty()) {
                    for (LocalMedia m : folders.get(0).getImages()) {
                        media.add(m);
                        names.add(m.getFileName() == null ? m.getPath() : m.getFileName());
                    }
                }
                // Videos are appended after every image, so the list is not in one date order.
                // PictureSelector's all-media list mixes both kinds by date.
                if (thenVideos) load(PictureMimeType.ofVideo(), false);
            }

            @Override
            public void loadMediaDataError() {
                if (thenVideos) load(PictureMimeType.ofVideo(), false);
            }
        });
    }

    private void done() {
        ArrayList<LocalMedia> selection = new ArrayList<>();
        for (int i = 0; i < media.size(); i++) {
            if (list.isItemChecked(i)) selection.add(media.get(i));
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, selection));
        finish();
    }
}
