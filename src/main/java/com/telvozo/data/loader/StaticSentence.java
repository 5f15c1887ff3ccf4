package com.telvozo.data.loader;

/**
 * A sentence written once in the code; it runs as a PreparedSentence, its "?" parameters bound the
 * same way.
 */
public class StaticSentence extends PreparedSentence {

    /**
     * Behaves exactly as PreparedSentence. Values are still bound as parameters, never pasted into
     * the SQL text.
     */
    public StaticSentence(Session s, String sentence, SerializerWrite serwrite, SerializerRead serread) {
        super(s, sentence, serwrite, serread);
    }

    public StaticSentence(Session s, String sentence, SerializerWrite serwrite) {
        super(s, sentence, serwrite);
    }

    public StaticSentence(Session s, String sentence) {
        super(s, sentence);
    }
}
