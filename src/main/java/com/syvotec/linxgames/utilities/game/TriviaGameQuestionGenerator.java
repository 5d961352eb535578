/*
 * Builds a fixed list of five sample trivia questions, numbered 1 to 5, each tied to
 * GameConstants.GAME_ID_TRIVIA and holding four answer choices. A new list and new objects are
 * built on every call, so callers may change the result freely.
 */
package com.syvotec.linxgames.utilities.game;

import com.syvotec.linxgames.constants.GameConstants;
import com.syvotec.linxgames.models.TriviaGameAnswerChoice;
import com.syvotec.linxgames.models.TriviaGameQuestion;

import java.util.ArrayList;
import java.util.List;

public class TriviaGameQuestionGenerator {

    public static List<TriviaGameQuestion> generateTriviaQuestions() {
        ArrayList<TriviaGameQuestion> triviaGameQuestions = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            ArrayList<TriviaGameAnswerChoice> tgacList = new ArrayList<>();
            // Choice values are the question number times 96, 97, 98 and 99, as strings: question
            // 2 gets "192", "194", "196" and "198".
            tgacList.add(new TriviaGameAnswerChoice("Choice #1", String.valueOf(i * 96)));
            tgacList.add(new TriviaGameAnswerChoice("Choice #2", String.valueOf(i * 97)));
            tgacList.add(new TriviaGameAnswerChoice("Choice #3", String.valueOf(i * 98)));
            tgacList.add(new TriviaGameAnswerChoice("Choice #4", String.valueOf(i * 99)));
            TriviaGameQuestion tgq = new TriviaGameQuestion(
                    String.valueOf(i), String.valueOf(GameConstants.GAME_ID_TRIVIA), "Question #" + i, "", tgacList
            );

            triviaGameQuestions.add(tgq);

        }
        return triviaGameQuestions;
    }

}
