/**
 * The list of a level's enemies, linked through Path.next.
 */
class PathPath {

    Path start;

    /**
     * Appends path at the end of the list.
     */
    public void add(Path path) {
        if (start == null) {
            start = path;
            return;
        }
        Path last = start;
        while (last.next != null) {
            last = last.next;
        }
        last.next = path;
    }
}
