package unnamed;

public interface ResultListener {
    void onEvent(ResultEvent event);
}
