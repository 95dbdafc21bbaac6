/*
 * Shows FAQ entries in a confirm dialog. requestQuestions fills the shared questions cache through
 * QuestionListCallback, and any entry missing from the cache is built from string resources
 * instead.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Question;
import com.quavovo.hsing.utils.http.HttpHelper2;
import com.quavovo.hsing.views.ConfirmDialog;

public class QuestionHelper {

    /**
     * Keyed by question id, and replaced as a whole by QuestionListCallback.
     */
    static SparseArray<Question> questions = new SparseArray<Question>();

    public static void requestQuestions() {
        HttpHelper2.request(ApiUrls.faqUrl, HttpHelper2.HttpMethod.GET,
                null, new QuestionListCallback(), 0, null);
    }

    /**
     * Falls back to resources named from the id: id 3 reads question_title_3 and
     * question_content_3. The fallback is not cached. For an id with neither a cache entry nor
     * such resources, getIdentifier returns 0 and getString throws.
     */
    private static Question getQuestion(int id) {
        Question question = questions.get(id);
        if (question == null) {
            Context context = HSingApplication.getInstance();
            question = new Question();
            question.id = id;
            String titleName = "question_title_" + id;
            question.title = context.getString(context.getResources()
                    .getIdentifier(titleName, "string", context.getPackageName()));

            String contentName = "question_content_" + id;
            question.content = context.getString(context.getResources()
                    .getIdentifier(contentName, "string", context.getPackageName()));
        }

        return question;
    }

    public static ConfirmDialog showQuestionDialog(Activity activity, int id) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        Question question = getQuestion(id);
        dialog.setTitle(question.title);
        dialog.setMessage(question.content);
        dialog.setPositiveButton(activity.getApplicationContext().getString(
                R.string.ok), new DialogCancelListener());
        // The single OK button cancels the dialog through DialogCancelListener.
        dialog.show();
        return dialog;
    }
}
