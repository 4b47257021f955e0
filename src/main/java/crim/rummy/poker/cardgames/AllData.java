package crim.rummy.poker.cardgames;

import java.util.List;

/**
 * The game list that the server sends under "results"; each item carries CardBox's five fields.
 */
public class AllData {
    private List<CardBox> results;

    public List<CardBox> getResults() {
        return results;
    }
}
