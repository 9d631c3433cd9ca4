/*
 * Records analytics for a project save when run. It asks the project's event recorder to walk the
 * project, supplying a getter bundle that names effects, filters, backgrounds, picture-in-picture
 * materials and mixers, plus a collage visitor that raises feature flags for scrapbook mode, clip
 * shapes, strokes and background removal. It then records feature usage and a series of save
 * events for membership, output kind and template use, and finally hands the recorder's log text
 * to an optional listener. Any exception thrown along the way is printed rather than passed to the
 * caller.
 */
package mobi.alriro.collagequick.share;

import android.content.Context;
import android.text.TextUtils;

import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;

import billing.BillingController;

import mobi.alriro.ffplayerlib.player.AppContext;

import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.activity.SlideProjectX;
import mobi.alriro.collagequick.event.EffectGroupNameGetterImpl;
import mobi.alriro.collagequick.event.EffectMaterialJudgerImpl;
import mobi.alriro.collagequick.event.FilterGroupNameGetterImpl;
import mobi.alriro.collagequick.event.MixerTypeGetterImpl;
import mobi.alriro.collagequick.event.PIPMaterialJudgerImpl;
import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.materials.template.LayoutTemplate;
import mobi.alriro.collagequick.resource.BgColorImageRes;
import mobi.alriro.collagequick.resource.OnLineBgImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.FeatureEventFlags;
import mobi.alriro.sysevent.interf.IBgGroupNameGetter;
import mobi.alriro.sysevent.interf.IBlendNameGetter;
import mobi.alriro.sysevent.interf.IEffectGroupNameGetter;
import mobi.alriro.sysevent.interf.IEffectMaterialJudger;
import mobi.alriro.sysevent.interf.IFilterGroupNameGetter;
import mobi.alriro.sysevent.interf.IMixerTypeGetter;
import mobi.alriro.sysevent.interf.IPIPMaterialJudger;
import mobi.alriro.sysevent.interf.ISupportNameGetter;
import mobi.alriro.sysevent.interf.ITransNameGetter;
import mobi.alriro.sysevent.interf.IVideoMaterialJudger;
import mobi.alriro.sysevent.visitors.feature.CollageVisitor;

public class EventRunnable implements Runnable {
        /**
         * May be null, in which case run does nothing.
         */
        final BaseProjectX projectX;
        private EventOutLogListener logListener;
        private Context context;
        /**
         * Passed unchanged to visitProject together with the project.
         */
        private long saveDuration;


        /**
         * No log listener is set here; call setLogListener before run if the log text is wanted.
         */
        public EventRunnable(Context context, final BaseProjectX projectX, long saveDuration) {
            this.projectX = projectX;
            this.saveDuration = saveDuration;
            this.context = context;
        }

        @Override
        public void run() {
            if (null != projectX) {
                try {
                    EventRecorder eventRecorder = projectX.getEventRecorder();
                    // Without a recorder there is nothing to visit or record, so the run ends
                    // quietly.
                    if (null != eventRecorder) {
                        // visitProject gets two collaborators: the getter bundle turns materials
                        // into the names reported in events, and the visitor is called per
                        // material type to add flags. The support, blend, video and transition
                        // getters return null, giving the recorder no lookup for those categories.
                        eventRecorder.visitProject(projectX, saveDuration, new EventRecorder.IEventRecorder() {
                            @Override
                            public ISupportNameGetter getSupportGetter() {
                                return null;
                            }

                            @Override
                            public IEffectGroupNameGetter getEffectGetter() {
                                return new EffectGroupNameGetterImpl();
                            }

                            @Override
                            public IFilterGroupNameGetter getFilterGetter() {
                                return new FilterGroupNameGetterImpl(AppContext.context);
                            }

                            @Override
                            public IBlendNameGetter getBlendGetter() {
                                return null;
                            }

                            @Override
                            public IBgGroupNameGetter getBgGetter() {
                                // The lambda ignores its material and reads the project's
                                // background, checked in order: none gives white, the blur
                                // background by name gives bg_blur before any type check, a colour
                                // resource gives color, an online image gives its group name, and
                                // anything else, including non-MyProjectX projects, gives null.
                                // For example an OnLineBgImageRes named bg_blur reports bg_blur,
                                // not its group.
                                return material -> {
                                    if (projectX instanceof MyProjectX) {
                                        MyProjectX p = (MyProjectX) projectX;
                                        WBRes bgRes = p.getBgRes();
                                        if (bgRes == null) {
                                            return "white";
                                        }
                                        String bgName = bgRes.getName();
                                        // TextUtils.equals accepts a null name, so an unnamed
                                        // resource falls through to the type checks.
                                        if (TextUtils.equals(bgName, "bg_blur")) {
                                            return "bg_blur";
                                        }
                                        if (bgRes instanceof BgColorImageRes) {
                                            return "color";
                                        }
                                        if (bgRes instanceof OnLineBgImageRes) {
                                            return ((OnLineBgImageRes) bgRes).getGroupName();
                                        }
                                    }
                                    return null;
                                };
                            }

                            @Override
                            public IVideoMaterialJudger getVideoGetter() {
                                return null;
                            }

                            @Override
                            public IPIPMaterialJudger getPIPJudger() {
                                return new PIPMaterialJudgerImpl();
                            }

                            @Override
                            public IMixerTypeGetter getMixerTypeGetter() {
                                return new MixerTypeGetterImpl();
                            }

                            @Override
                            public IEffectMaterialJudger getEffectJudger() {
                                return new EffectMaterialJudgerImpl();
                            }

                            @Override
                            public ITransNameGetter getTransGetter() {
                                return null;
                            }
                        }, new CollageVisitor(eventRecorder) {
                            @Override
                            public void onLayoutMaterial(LayoutMaterial material) {
                                // Each override calls super first so the base CollageVisitor
                                // handling still runs before the extra flags are added.
                                super.onLayoutMaterial(material);
                                if (projectX instanceof MyProjectX) {
                                    // Scrapbook use comes from the project's touch mode at the
                                    // moment the layout is visited, not from the material.
                                    if (((MyProjectX) projectX).getTouchMode() == MyProjectX.TouchMode.SCRAP) {
                                        eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_COLLAGE_SCRAPBOOK);
                                    }
                                }
                            }

                            @Override
                            public void onSpaceMaterial(SpaceMaterial material) {
                                super.onSpaceMaterial(material);
                                // Only MySpaceMaterial is checked; a clip shape name marks shape
                                // use and a decoration marks stroke use, and one space can raise
                                // both flags.
                                if (material instanceof MySpaceMaterial) {
                                    if (((MySpaceMaterial) material).getClipShapeName() != null) {
                                        eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_COLLAGE_SHAPE);
                                    }
                                    if (material.getDecorate() != null) {
                                        eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_COLLAGE_STROKE);
                                    }
                                }
                            }


                            @Override
                            public void onTextureMaterial(TextureMaterial material) {
                                super.onTextureMaterial(material);
                                // Only cut images whose cut result is in use count as background
                                // removal.
                                if (material instanceof CutImage) {
                                    if (((CutImage) material).isUseCutImage()) {
                                        eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_COLLAGE_AI_REMOVE_BG);
                                    }
                                }

                            }
                        });
                        // Runs after visitProject so every flag raised during the walk is already
                        // set when feature usage is recorded.
                        eventRecorder.recordUsageFeature();
                        // Three save events are always recorded: membership status from
                        // BillingController, a plain save marker, and the output kind chosen
                        // below.
                        eventRecorder.recordEvent("保存", BillingController.getInstance().isVipUser()?"是会员":"不是会员");
                        eventRecorder.recordEvent("保存","保存");
                        // Slideshow projects are reported by type alone; the video or image split
                        // and the template check apply only to other projects, so a SlideProjectX
                        // never reports template use.
                        if (projectX instanceof SlideProjectX) {
                            //如果是幻灯片保存
                            eventRecorder.recordEvent("保存", "保存为幻灯片");
                        } else {
                            if (projectX.isOutVideoProject()) {
                                eventRecorder.recordEvent("保存", "保存为视频");
                            } else {
                                eventRecorder.recordEvent("保存", "保存为图片");
                            }
                            //如果有使用动画模板
                            if (projectX instanceof MyProjectX){
                                MyLayoutMaterial layoutMaterial = ((MyProjectX) projectX).getLayoutMaterial();
                                // A template type of NONE records nothing; getTemplate is used
                                // without a null check, so a null template would throw and the
                                // catch below would skip the log step.
                                if (layoutMaterial != null && layoutMaterial.getTemplate().getType() != LayoutTemplate.TemplateType.NONE){
                                    eventRecorder.recordEvent("保存","使用动画模板");
                                }
                            }
                        }
                        // The log text is built only when a listener is set, after every event for
                        // this save has been recorded.
                        if (null != logListener) {
                            String eventLog = eventRecorder.getLog().toString();
                            logListener.printLog(eventLog);
                        }
                    }

                } catch (Exception e) {
                    // An exception from the walk or the recording ends the run here, and later
                    // steps such as the log callback are skipped.
                    e.printStackTrace();
                }

            }
        }

        /**
         * Must be set before run reaches its log step to receive that run's log.
         */
        public void setLogListener(EventOutLogListener logListener) {
            this.logListener = logListener;
        }

        /**
         * Receives the recorder's whole log as text, once per run that has a recorder and finishes
         * without an exception.
         */
        public interface EventOutLogListener {
            void printLog(String log);
        }
    }
