/*
 * Mutable holder for two values. The copy constructor copies both references, so the copy shares
 * the same objects.
 */
package mtg.pwc.utils;

public class MTGPair<F,S>
{
    public MTGPair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    public MTGPair(MTGPair<F, S> other)
    {
        this.first = other.first;
        this.second = other.second;
    }

    public F first;
    public S second;
}
