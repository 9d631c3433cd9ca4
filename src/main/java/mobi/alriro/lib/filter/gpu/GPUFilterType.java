package mobi.alriro.lib.filter.gpu;

/**
 * 定义了滤镜渲染器中所有滤镜类型的名称
 */
public enum GPUFilterType
{
    /**
     * Declaration order fixes ordinal() and the order of values(), so NOFILTER has ordinal 0.
     * Inserting a constant mid-list shifts every later ordinal. Adding after COLOR_MIX leaves
     * existing ordinals unchanged, but it needs a comma there, and adding fields or methods needs
     * a semicolon after the last constant. valueOf and name() use these exact spellings, so
     * renaming a constant breaks any lookup by its old string.
     */
    NOFILTER,TEST,LOOKUP,SHUFFLE,

    // 原默认的Lookup滤镜
    AMARO,MAYFAIR,RISE,HUDSON, VALENCIA, SIERRA, TOASTER, BRANNAN, WALDEN, HEFE, NASHVILLE, KELVIN,
    /**
     * The Y prefix keeps these names legal, since a Java identifier cannot start with a digit.
     */
    Y1970, Y1975, Y1977, Y1980, WILLOW, INKWELL,BWRetro, EARLYBIRD, SUTRO,LOFI,XPRO2,

    //新的滤镜
    ASHBY, BROOKLYN,CHARMES ,CLARENDON,DOGPATCH,GINGHAM,GINZA,HELENA,MAVEN,MOON,SKYLINE,STINSON,VESPER,ABAO,RIXI, ABAO2,

    DAT_ZIRAN, DAT_LANDIAOPATH,DAT_LANDIAO, DAT_XIAOZHEN,DAT_LOMOPATH,DAT_LOMO,
    DAT_HEIBAI, DAT_WEIMEI, DAT_SHENLAN, DAT_QINGXIN, DAT_FENNEN, DAT_QIUSE, DAT_HUIYI, DAT_BANBO, DAT_BETTERSKIN, DAT_DEEPWHITE,
    DAT_HDR,DAT_JDHDR, DAT_NATURALWHITE, DAT_SKINSMOOTH, DAT_SUNNY, DAT_SWEETY,

    // 旧版滤镜效果
    /// 原版：木炭
    OLD_T7AM,/// 原版：1974
    /**
     * In this run each trailing /// note labels the constant on the next line. The note after
     * OLD_T7AM describes OLD_Y1974, and the one after OLD_TOASTER describes the OLD_BK line.
     */
    OLD_Y1974,/// 原版：秋日暖阳
    OLD_ABSINTH,/// 原版：抚旧
    OLD_BUENOS_AIRES,/// 原版：牛仔
    OLD_DENIM,/// 原版：灰化
    OLD_ROYAL_BLUE,/// 原版：萤火
    OLD_SMOKY,/// 原版：摩登
    OLD_TOASTER,/// MagoConfig中出现的旧滤镜
    OLD_BK1, OLD_BK2, OLD_BK3, OLD_BK4, OLD_BK5, OLD_BK6, OLD_BK7, OLD_BK8,
    OLD_SKETCH, OLD_CLASSICSKETCH,OLD_COLORSKETCH,OLD_KRAFT,OLD_OLDPHOTO,OLD_OLDMOVIE,// 旧版：木炭1
    /**
     * _SHOT variants are separate constants from their plain names, so OLD_DENIM and
     * OLD_DENIM_SHOT never compare equal, and a switch needs a case for each. OLD_DENIM2_SHOT has
     * no plain counterpart.
     */
    OLD_Y1974_SHOT,OLD_ABSINTH_SHOT, OLD_BUENOS_AIRES_SHOT, OLD_DENIM_SHOT,OLD_DENIM2_SHOT,
    OLD_ROYAL_BLUE_SHOT, OLD_SMOKY_SHOT, OLD_TOASTER_SHOT,

    //vsco的滤镜效果
    VSCO1, VSCO2,VSCO3,VSCO4,VSCO5,VSCO6,VSCO7,VSCO8,VSCO9,VSCO10,VSCO11,VSCO12,VSCO13,VSCO14,VSCO15,VSCO16,VSCO17,VSCO18,

    // 基本的滤镜效果
    CONTRAST,SHARPEN,GAMMA, BRIGHTNESS, SATURATION,EXPOSURE, WHITE_BALANCE,
    OPACITY, GRAYSCALE,SEPIA, SOBEL_EDGE_DETECTION, THREE_X_THREE_CONVOLUTION, EMBOSS, POSTERIZE, INVERT, PIXELATION, HIGHLIGHT_SHADOW, MONOCHROME,
    RGB, HUE,
    /**
     * Unlike the /// notes above, each ///< note here describes the constant on its own line.
     */
    BLEND_COLOR_BURN,         ///< blendColorBurn 混合滤镜
    BLEND_COLOR_DODGE,        ///< blendColorDodge 混合滤镜
    BLEND_DARKEN,             ///< blendDarken 混合滤镜
    BLEND_DIFFERENCE,         ///< blendDifference 混合滤镜
    BLEND_DISSOLVE,           ///< blendDissolve 混合滤镜
    BLEND_EXCLUSION,          ///< blendExclusion 混合滤镜
    BLEND_SOURCE_OVER,        ///< blendSourceOver 混合滤镜
    BLEND_HARD_LIGHT,         ///< blendHardLight 混合滤镜
    BLEND_LIGHTEN,            ///< blendLighten 混合滤镜
    BLEND_ADD,                ///< blendAdd 混合滤镜
    BLEND_DIVIDE,             ///< blendDivide 混合滤镜
    BLEND_MULTIPLY,           ///< blendMultiply 混合滤镜
    BLEND_OVERLAY,            ///< blendOverlay 混合滤镜
    BLEND_SCREEN,             ///< blendScreen 混合滤镜
    BLEND_COLOR,
    BLEND_HUE,
    BLEND_SATURATION,
    BLEND_LUMINOSITY,
    BLEND_LINEAR_BURN,
    BLEND_SOFT_LIGHT,
    BLEND_SUBTRACT,
    BLEND_CHROMA_KEY,
    BLEND_NORMAL,
    VIGNETTE,
    VIGNETTE_WHITE      ,
    VIGNETTE_CONTRAST   ,
    VIGNETTE_BRIGHTNESS ,
    VIGNETTE_COLORINVERT,
    VIGNETTE_EXPOSURE   ,
    VIGNETTE_GAMMA      ,
    VIGNETTE_GSBLUR     ,
    VIGNETTE_GRAYSCALE  ,
    VIGNETTE_HUE        ,
    VIGNETTE_MAPSELFBLEND ,
    VIGNETTE_SHARPNESS  ,
    VIGNETTE_TONECURVEMAP ,
    /**
     * SOFTLIGHT, GSBLUR and MAPSELFBLEND are distinct from BLEND_SOFT_LIGHT, GAUSSIAN_BLUR and
     * VIGNETTE_MAPSELFBLEND; similar names share nothing.
     */
    SOFTLIGHT,
    GSBLUR,             //高斯模糊
    LOOKUP_AMATORKA,    //lookup滤镜（软）
    MAPSELFBLEND,       //自身贴图滤镜（玩）
    MAPBLEND,           //贴图滤镜（玩）
    TONE_CURVE,
    TONE_CURVE_MAP,
    COM_FILTER_GROUP,
    // 场景识别滤镜
    SCENE_MS,
    SCENE_SN,
    SCENE_NG,
    SCENE_RL,
    SCENE_SGD,
    SCENE_FJ,


    LEMO_JD,//【JD】
    LEMO_PR,//【PR】
    LEMO_PY, //【PY】
    LEMO_PB, //【PB】
    LEMO_PO, //【PO】
    LEMO_JDR, //【JDR】
    LEMO_JDY, //【JDY】
    LEMO_JDB, //【JDB】
    LEMO_PB2, //【PB2】

    FILM_A4,
    FILM_A5,
    FILM_A6,
    FILM_ADEN,
    FILM_B1,
    FILM_B5,
    FILM_CREMA,
    FILM_HB1,
    FILM_LUDWIG,
    FILM_M5,
    FILM_SLUMBER,
    FILM_T1,
    FILM_X1,

    // 场景滤镜 W
    SCENE_W_FIREWORK , // 烟花
    SCENE_W_NIGHT    , // 黑夜
    SCENE_W_SUNSET   , // 落日
    SCENE_W_BACKLIT  , // 逆光
    SCENE_W_DARKEN   , // 低亮度
    SCENE_W_BRIGHTEN , // 高亮度
    SCENE_W_HIGHSAT  , // 高饱和度
    SCENE_W_LOWSAT   , // 低饱和度

    // 场景滤镜 F
    SCENE_F_BACKLIT      , //  逆光
    SCENE_F_CLOUDY       , //  阴天
    SCENE_F_DARKEN       , //  低亮度
    SCENE_F_FLASH        , //  闪光灯
    SCENE_F_FLUORESCENT  , //  荧光灯
    SCENE_F_FOOD         , //  食物
    SCENE_F_LANDSCAPE    , //  风景
    SCENE_F_NIGHT        , //  夜景
    SCENE_F_PORTRAIT     , //  肖像
    SCENE_F_SANDSNOW     , //  沙雪
    SCENE_F_SHADE        , //  树荫
    SCENE_F_SUNSET       , //  落日
    SCENE_F_THEATRE      , //  舞台

    // 场景滤镜 WN
    SCENE_WN_FENGJING    ,
    SCENE_WN_SHIWU      ,
    SCENE_WN_YANHUO ,//烟火

    /**
     * These numbers are zero-padded, while those of LIGHT_, TEST_, PIXEL_P and B_ are not. So
     * valueOf("LOOKUP_1") and valueOf("LIGHT_01") both throw IllegalArgumentException.
     */
    LOOKUP_01,
    LOOKUP_02,
    LOOKUP_03,
    LOOKUP_04,
    LOOKUP_05,
    LOOKUP_06,
    LOOKUP_07,
    LOOKUP_08,
    LOOKUP_09,
    LOOKUP_10,
    LOOKUP_11,
    LOOKUP_12,
    LOOKUP_13,
    LOOKUP_14,
    LOOKUP_15,
    LOOKUP_16,
    LOOKUP_17,
    LOOKUP_18,
    LOOKUP_19,
    LOOKUP_20,
    LOOKUP_21,

    /** -- 1.滤镜新版分类1-- */
    Y1978,//Y1978 滤镜
    ALONE,//独行 滤镜
    APPLE,//苹果 滤镜
    BANANA,//香蕉 滤镜
    BLACKBERRY,//黑莓 滤镜
    CHERRY,//樱桃 滤镜
    DIAMOND,//钻石 滤镜
    DREAM,//梦 滤镜
    DURIAN,//榴莲 滤镜
    GRAPE,//葡萄 滤镜
    LEMON,// 柠檬 滤镜
    LOVE,//爱 滤镜
    MEMORIES,// 回忆 滤镜
    MISS,// 小姐 滤镜
    /**
     * MEMORIES and MOMORY carry the same note but are two constants with their own ordinals.
     */
    MOMORY, //回忆 滤镜
    MORNING,// 清晨 滤镜
    OCEAN,// 海洋 滤镜
    ORANGE,// 橙子 滤镜
    PEAR,// 梨 滤镜
    ROSE,// 玫瑰 滤镜
    SKY,// 天空 滤镜
    SNOW,// 雪 滤镜，
    STAWBERRY,// 草莓 滤镜，
    SUMMER,// 夏 滤镜
    VENUS,// 金星 滤镜
    YOUNG,// 年轻 滤镜
    /** -- 1.滤镜新版分类1-- */



    /** -- 2.滤镜分类2-- */
    COOL,             //cool
    COOLIGHT,//coolIight
    GREENSILK,//greensilk
    LIGHT,//light
    LIGHTEN,//lighten
    PURPLE,//purlple
    REDFOX,//redfox
    REDSILK,//redsilk
    ROSY ,//rosy
    TEXTURE,//texture
    WARM,//warm
    M1,//M1 上町
    M2,//M2 罗马假日
    M3,//M3 胶片
    M4,//M4 烟雨
    M5,//M5 雪山

    VIGNETTE_BLUR,
    VIGNETTE_ZOOM,
    VIGNETTE_NORMAL,


    BEAUTY,//美颜

    /**
     * Prefix matching on names is loose here: name().startsWith("LIGHT") also matches LIGHT,
     * LIGHTEN, LIGHTNING and LIGHTNING_1 to LIGHTNING_3.
     */
    LIGHT_1,
    LIGHT_2,
    LIGHT_3,
    LIGHT_4,
    LIGHT_5,
    LIGHT_6,
    LIGHT_7,
    LIGHT_8,
    LIGHT_9,
    LIGHT_10,
    LIGHT_11,
    LIGHT_12,
    LIGHT_13,
    LIGHT_14,
    LIGHT_15,
    LIGHT_16,
    LIGHT_17,
    LIGHT_18,
    LIGHT_19,
    LIGHT_20,
    LIGHT_21,


    /**
     * ------------- 色调特效
     */

    TONE_YOUNG,
    TONE_WARM,
    TONE_NATURAL,
    TONE_ROMANCE,//浪漫
    TONE_PURE,//纯净
    TONE_TIME,//时光
    TONE_MORNING,//晨曦
    TONE_ONCE,//曾经


    /**
     * ####### -----------------调色特效
     */
    TONE_CUPCAKE,
    TONE_FROYO,
    TONE_ECLAIR,
    TONE_APPLE,
    TONE_CHERRY,
    TONE_COCONUT,
    TONE_FILTER_15,
    TONE_PINK,
    TONE_YELLOW,
    TONE_HULK,
    TONE_BLUE,


    BLEND_1,//安静，清凉
    BLEND_2,//淡淡的
    BLEND_3,//惊艳，高贵


    /**
     * 粒子特效
     */
    B_1, //天使
    B_2, //沙漠
    B_3, //三生三世
    B_4, //朋友
    B_5, //柳树
    B_6, //奇迹
    B_7, //星空
    B_8, //雪花
    B_9, //雪山
    B_10, //阳光
    B_11, //燕子
    B_12, //樱桃
    B_13, //圆月
    B_14, //云愈
    B_15, //北极光
    B_16,//熊猫
    B_17,//冰雪
    B_18,//光斑
    B_19,//晚霞
    B_20,//海洋
    B_21,//梦幻
    B_22,//云彩
    B_23,//生活
    B_24,//东京
    B_25,//雪夜
    B_26,//记忆
    B_27,//圣诞节
    /**
     * B_ numbering jumps from 27 to 55, 66, 77 and 88, so names built as "B_" plus a running
     * counter up to 27 never reach these.
     */
    B_55,
    B_66,//飞舞
    B_77,//依偎
    B_88,//鸟羽

    /**
     * 像素滤镜
     */
    PIXEL_P1,
    PIXEL_P2,
    PIXEL_P3,
    PIXEL_P4,
    PIXEL_P5,
    PIXEL_P6,
    PIXEL_P7,
    PIXEL_P8,
    PIXEL_P9,
    PIXEL_P10,
    PIXEL_P11,
    PIXEL_P12,
    PIXEL_P13,
    PIXEL_P14,
    PIXEL_P15,
    PIXEL_P16,
    PIXEL_P17,
    PIXEL_P18,
    PIXEL_P19,
    PIXEL_P20,
    PIXEL_P21,
    PIXEL_P22,
    PIXEL_P23,
    PIXEL_P24,


    /**
     * PCC
     */

    PCC_S1,
    PCC_S2,
    PCC_S3,
    PCC_S4,
    PCC_S5,
    PCC_S6,

    PCC_Q1,
    PCC_Q2,
    PCC_Q3,
    PCC_Q4,
    PCC_Q5,
    PCC_Q6,
    PCC_Q7,

    PCC_N1,
    PCC_N2,
    PCC_N3,
    PCC_N4,
    PCC_N5,
    PCC_N6,


    //新滤镜
    TEST_1,
    TEST_2,
    TEST_3,
    TEST_4,
    TEST_5,
    TEST_6,
    TEST_7,
    TEST_8,
    TEST_9,
    TEST_10,
    TEST_11,
    TEST_12,
    TEST_13,
    TEST_14,
    TEST_15,
    TEST_16,
    TEST_17,
    TEST_18,
    TEST_19,
    TEST_20,



    /** 视频系列滤镜 */
    MAGOVIDEO_NONE,

    // 视频特效功能
    RIGHT_MIRROR,// 右半镜像
    TWO_GRID,// 双格拼图
    FOUR_GRID,// 四格拼图
    SIX_GRID,// 六格拼图
    NINE_GRID,// 九格拼图

    FRAME_BIG,// 大幅度阶梯大小视频帧.
    VIDEO_BIG1,// lut中值采样变化视频.
    VIDEO_BIG1_1,// 视频下采样二次放大,和大幅度阶梯差不多.
    VIDEO_BIG2,//   放大视频贴图,比较强烈,和大幅度有点像.



    VIDEO_INVERT,//视频 -- 颜色取反

    VIDEO_GRAY,//视频 -- 灰度滤镜

    SPOTLIGHT,// 聚光灯

    VIDEO_RGB,// rgb分离拼接

    VIDEO_SLICES,//   分层同色随机偏移

    VIDEO_BAD_TV,//   闪烁交错出现

    VIDEO_GLITCHER,//   中心缩放,但速度拟合比较乱,可改

    VIDEO_RAINBOW,// 彩虹特效

    VIDEO_RAINBOW_HOR,//  水平扫描彩虹

    VIDEO_SHARPEN,//锐化效果

    VIDEO_HUE,// 变色效果

    VIDEO_TOON,//  Toon effect卡通效果.

    VIDEO_SKETCH,//速写效果 素描

    VIDEO_KUWAHARA,// 极端像素涂抹

    VIDEO_EMBOSS,// 主要是边缘阴影效果,

    VIDEO_PIXELATION,//像素级采样滤镜,

    VIDEO_SOBEL,//   查找彩色图像边缘.

    VIDEO_SCANLINES,//   垂直和水平的扫描线,类似打印.

    VIDEO_WOBBLE,// 摇摆特效 , 不太明显.

    VIDEO_DUOTONE,//   同色分层效果.
    // 创意特效功能

    DROSTE,//  无限镜像,  难点 进行过递归进入 现在看不出来.
    GLITCH_BURR,// 帧中叠帧,  有点象故障.

    BURR,// 从中间叠帧.
    SCREEN,//矩形边框

    VIDEO_SHADER,// 左右镜像.
    VIDED_MEIT,//黑色融合.
    VIDEO_WHITEBAD,//背光
    VIDEO_EDGES,//轮廓

    /**
     * This note matches GHOST's, and VIDEO_SHADER's matches LEFT_MIRROR's. Each is still its own
     * constant, so code handling one does not cover the other.
     */
    SOUL_OUT,// 灵魂出窍
    RED_COLOR_INVERT,// 红绿交织闪烁.

    INVERT_FLASH,// 彩灰色交替.
    ZOOM_BLUE,//缩放 + 蓝色.
    GHOST,//灵魂出窍.

    LIGHTNING,//网格边框

    // 闪电特效
    LIGHTNING_1,//  速度较快 指定时间
    LIGHTNING_2,//  速度较快 指定时间
    LIGHTNING_3,//  速度较快 指定时间

    DEVIL,//恶魔
    SCALE_ANIM,// 缩放动画

    THREE_GRID_FILTER,

    WARP_RGB,
    X_WARP,
    VIDEO_SWIRL_BULGE_ANIM,
    VIDEO_BULGE,
    VIDEO_SOBEL_EDGE,
    VIDEO_BLUR,
    VIDEO_SOBELW_EDGE,
    VIDEO_DEMON,
    VIDEO_SWIRL,
    SPOOKY,//灵异
    DISCO,//   迪斯科灯光效果.


    GHOST2,//鬼影
    PSYCHEDLIC,//   波纹
    ENDLESS,//   长矩框

    ///////////////////////////////////////// 视频主要滤镜创作  END ////////////////////////////////////////


    // 视频封面
    BLURRY, // 模糊
    LUMINANCE, // 提高亮度
    HUE_SATURATION,// HSV控制

    SOLARIZE, // 过度曝光

    // 配合 Symmetry kaleidoscope 特效, 做一个基础类型
    LEFT_MIRROR,// 左右镜像
    TOP_MIRROR,// 上下镜像
    /**
     * The note repeats TOP_MIRROR's; only the BOTTOM_ name tells them apart.
     */
    BOTTOM_MIRROR,// 上下镜像 -- 下翻转
    FOUR_RIGHT_MIRROR,// 镜像 4 块
    FOUR_LEFT_MIRROR,// 镜像 左边4块
    BASE_KALEIDOSCOPE,//  上下左右复制基础模板

    GAUSSIAN_BLUR,// 高斯模糊
    BOX_BLUR, // 方框模糊
    MOTION_BLUR,
    MASK_FADE,// 抽象雨滴特效模糊
    WIPE_DOWN,// 从中间上下抹去,
    WIPE_LEFT,// 从中间左右抹去,
    WIPE_RIGHT,
    WIPE_UP,
    SLIDE_DOWN,// 从中间 往下 滑动
    SLIDE_LEFT,
    SLIDE_RIGHT,
    SLIDE_UP,
    GRADIENT_BLACK,// 黑白渐变过渡 - 正常
    GRADIENT_WHITE,// 黑白渐变过渡 - 倒置

    CROSS_ZOOM, //中心缩放
    ROTATE_SCALE,// 360 旋转缩放
    MOSAIC,// 马赛克效果
    FADE,      // fade - 正常
    COLOUR_DISTANCE, // x cross audio
    DIRECTION_ALWARP,// 旋转缩放
    INVERTED_PAGE_CURL,// 页面立体翻滚
    POLKA_DOTS_CURTAIN,
    WINDOW_SLICE,//   鸟瞠
    ZOOM_QUICK,//   缩放 + gray 颜色过度
    BOW_TIE_VERTICAL, //蝴蝶垂直
    BOW_TIE_HORIZONTAL,//蝴蝶水平
    LINEAR_BLUR,
    WATER_DROP,//  水滴
    INVERTED_PAGE_CURL2,//  纸片蜷缩画像 

    GLITCH_MEMORIES,// 抗锯齿样式画面
    STEREO_VIEWER,// 3D 镜像
    LUMINANCE_MELT,// 融化

    PERLIN,//  雨滴透视
    BOUNCE,// 弹性
    MORPH,//:   弹性 ( 美容 ，边缘效果)

    /**
     *  多个GLSL小程序提供的动画特效
     */
    CIRCLE_CROP, // 圆圈放大
    SWIRL,// 镭射，漩涡，
    DREAMY,// 淡入淡出 - 梦幻，flames_doorway 部分有点像  变形 - 有点像 sin 线条
    GRID_FLIP,
    ZOOM_IN_CIRCLES,// 圆形转换放大的一种
    RADIAL,// circle open 稍微有点眩晕符合
    UNDULATING_BURN_OUT,// 贪吃蛇全屏刷
    CROSS_HATCH,// flames_doorway 部分有点像
    CANNABIS_LEAF,// glitch_mem  部分效果有点像
    BUTTERFLY_WAVE_SCRAWLER,//  水波  部分效果有点像
    KALEIDO_SCOPE,//  镜像   2 x 2 每块子图片对称扩大转换. - 可以同 mirror 一起
    WINDOW_BLINDS,// 镭射 - 同 swirl 有点像
    HEXAGONA_LIZE,// 渐变六边形排列.
    GLITCH_DISPLACE,// 抖动放大,不规则
    DREAMY_ZOOM,// 上下缩放 不规则 头晕
    DOOM_SCREEN,// 上下下垂
    RIPPLE,// 水滴
    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * -------------------------------------[begin]
     */

    PINWHEEL,// hex_-wipe  放大
    ANGULAR,// hex_-wipe  放大
    BURN,// hex_-wipe  放大
    CIRCLE,// hex_-wipe  放大 - 2 幅图过渡的话有点没有父效果,,  渐变的话效果好
    CIRCLE_OPEN,// hex_-wipe  放大
    COLOR_PHASE,// hex_-wipe  颜色过度 - 放大
    CROSS_WARP,// hex_-wipe 有点像 DREAMY_ZOOM
    CUBE,// hex_-wipe 翻滚有点像
    DOOR_WAY,// hex_-wipe 镜像
    FADE_GRAY_SCALE,// hex_-wipe 颜色后面优化.
    FLY_EYE,// hex_-wipe 鱼眼
    HEART,// hex_-wipe 心型缩放
    MULTIPLY_BLEND,// hex_-wipe 颜色渐变
    PIXE_LIZE,// hex_-wipe 边框- 同 ROTATE_SCALE 部分效果不一样
    WIND,// hex_-wipe  像素行运动.
    SWAP,// hex_-wipe 有点像翻页
    SQUEEZE,// hex_-wipe 变形
    SQUARES_WIRE,// hex_-wipe 框丝
    RANDOM_SQUARES,// hex_-wipe
    POLAR_FUNCTION,// hex_-wipe
    LUMA,// hex_-wipe

    //----------------------------- end

    /** 遮罩特效 */
    DISPLACEMENT,// 遮罩遮挡效果 -两张图片.
    /////////////////////////////////////  磨皮美容  [start]

    SKIN_SMOOTH,

    /////////////////////////////////////  磨皮美容  [end]
    CHROMA_KEY,
    /** 自由变换 */
    TRANSFORM,

    /**
     * 颜色变换
     */
    COLOR_MIX

}
