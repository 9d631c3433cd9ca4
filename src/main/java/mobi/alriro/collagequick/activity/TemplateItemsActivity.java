package mobi.alriro.collagequick.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * The template maker's items: the template packages it has exported (one folder each under
 * TemplateMaker.ExportTemplateFolder), newest first, each shown by the display name in its
 * readme.xml or else by its folder name. The collage editor opens it in create mode once the
 * draft is saved.
 */
public class TemplateItemsActivity extends FragmentActivityTemplate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                listTemplateItems(TemplateMaker.ExportTemplateFolder)));
    }

    /**
     * Names of the packages in the export folder, newest (the folders are named by their save
     * time, yyyyMMdd_HHmmss, and the saving thread's id) first; empty when the maker never ran.
     */
    static List<String> listTemplateItems(String exportFolder) {
        List<String> names = new ArrayList<>();
        File[] dirs = exportFolder == null ? null : new File(exportFolder).listFiles(File::isDirectory);
        if (dirs == null) {
            return names;
        }
        Arrays.sort(dirs, Collections.reverseOrder());
        for (File dir : dirs) {
            TemplateMaker.TemplateData data =
                    TemplateMaker.readTemplateDataFromXml(new File(dir, "magazines/readme.xml"));
            names.add(data != null && data.displayName != null && !data.displayName.isEmpty()
                    ? data.displayName : dir.getName());
        }
        return names;
    }
}
