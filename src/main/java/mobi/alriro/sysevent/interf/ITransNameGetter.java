package mobi.alriro.sysevent.interf;

/** Names transitions for the statistics; the visitors ask it nothing yet. */
public interface ITransNameGetter {
}
