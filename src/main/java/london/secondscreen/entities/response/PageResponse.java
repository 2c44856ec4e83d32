/*
 * One page of results: its items, total element and page counts, and first, last, next and
 * previous flags.
 */
package london.secondscreen.entities.response;

import java.util.List;

public class PageResponse<T> {

    public List<T> data;

    public long totalElements;

    public int totalPages;

    public boolean last;

    public boolean first;

    public boolean hasNext;

    public boolean hasPrevious;

}
