package mensagens.amor.carinho;

/**
 * A list screen that follows the grid/list switch and the removal of ads.
 */
public interface FragmentChangeableGridList {
    void onViewModeChanged();

    void onAdsRemoved();
}
