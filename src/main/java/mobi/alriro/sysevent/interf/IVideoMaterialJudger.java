package mobi.alriro.sysevent.interf;

/** Judges video materials for the statistics; the visitors ask it nothing yet. */
public interface IVideoMaterialJudger {
}
