package unnamed;

/** appcompat's CollapsibleActionView: told when its menu item's action view expands or collapses. */
public interface CollapsibleActionHost {
    void onActionViewExpanded();

    void onActionViewCollapsed();
}
