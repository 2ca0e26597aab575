package pl.wm.coreguide.events;

/**
 * Implemented by the host activity. The fragments cast getActivity() to it in onAttach.
 */
public interface EventInterface {

    /**
     * @param id -identyfikator eventu / promocji
     */
    void onEventClicked(String id);

    /**
     * ustawia zdjęcie w przypadku gdy wystąpi błąd pobierania
     *
     * @return zasób drawable
     */
    int onEventErrorPhoto();
}
