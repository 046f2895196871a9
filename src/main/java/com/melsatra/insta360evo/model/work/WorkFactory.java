/*
 * Resolves work ids to work objects, looking first in FileManager's OneWork list and then in
 * SampleManager's sample cache. The varargs form keeps the order of the ids and drops ids with no
 * match, while the single form returns the first match, OneWork before sample, or null.
 */
package com.melsatra.insta360evo.model.work;

import com.melsatra.insta360.frameworks.model.IWork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorkFactory {
    public static List<IWork> get(int...ids) {
        // Filled with nulls so that each result can be placed with set at its id's index.
        List<IWork> workList = new ArrayList<>(ids.length);
        for (int i = 0; i < ids.length; i++) {
            workList.add(null);
        }
        List<OneWork> onWorkList = FileManager.getInstance().getAllOneWorkList();
        for (int i = 0; i < ids.length; i++) {
            for (OneWork oneWork : onWorkList) {
                if (oneWork.getId() == ids[i]) {
                    workList.set(i, oneWork);
                }
            }
            // Samples are checked after OneWorks and overwrite the slot, so when both share an id
            // the sample wins here, unlike the single-id form.
            for (Sample sample : SampleManager.getInstance().getAllSampleList()) {
                if (sample.getId() == ids[i]) {
                     workList.set(i, sample);
                }
            }
        }
        // Drops unresolved slots; for example, ids 5 and 9 where only 9 matches give a list of one
        // work.
        Iterator<IWork> messageIterator = workList.iterator();
        while (messageIterator.hasNext()) {
            if (messageIterator.next() == null) {
                messageIterator.remove();
            }
        }

        return workList;
    }

    public static IWork get(int id){
        List<OneWork> onWorkList = FileManager.getInstance().getAllOneWorkList();
        for (OneWork work:onWorkList) {
            if(work.getId() == id){
                return  work;
            }
        }

        for (Sample sample : SampleManager.getInstance().getAllSampleList()) {
            if(sample.getId() == id){
                return  sample;
            }
        }

        return null;
    }
}
