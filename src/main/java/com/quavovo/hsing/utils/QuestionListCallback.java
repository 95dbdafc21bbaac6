/*
 * Parses the FAQ list response and replaces QuestionHelper's cache with its entries; responses
 * with a non-200 status are ignored.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.Question;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class QuestionListCallback implements HttpHelper2.ResultCallback {
    @Override
    public void onResult(int statusCode, String content, int type, Object tag) {
        if(statusCode == HttpStatus.SC_OK){
            try {
                JSONObject object = new JSONObject(content);
                JSONArray array = object.getJSONArray("questions");
                // Every entry is parsed into a temporary list first, so a JSON error anywhere
                // leaves the old cache untouched. The cache is cleared only after the whole array
                // has parsed.
                ArrayList<Question> temp = new ArrayList<Question>();
                if(array != null){
                    int length = array.length();
                    for(int i=0; i<length; i++){
                        temp.add(Question.parseJson(array.getJSONObject(i)));
                    }
                }
                QuestionHelper.questions.clear();
                for(Question question: temp){
                    // An entry with a duplicate id overwrites the earlier one.
                    QuestionHelper.questions.put(question.id, question);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
