/*
 * Supplies the prompts of a hold-to-talk translation screen in one language, chosen from lang when
 * the object is created. Each text property calls pick with the same five-language argument order,
 * so every value is fixed at construction and never changes later. rtl tells the layout which way
 * the chosen language reads.
 */
package ir.torvoro.fair.ui.components

class TheirWords(val lang: String) {
    /**
     * Only the codes fa and ar are right-to-left; every other code, including unknown ones, is
     * treated as left-to-right.
     */
    val rtl = lang == "fa" || lang == "ar"
    val hold = pick("按住说话", "Hold to talk", "نگه دارید و صحبت کنید", "اضغط مطولاً وتحدث", "Удерживайте и говорите")
    val holdHint = pick("请按住左边的按钮说话，说完松开。",
        "Hold the left button while you speak, then let go.",
        "دکمه\u0654 کناری را نگه دارید، صحبت کنید و رها کنید.",
        "اضغط مطولاً على الزر المجاور أثناء الكلام ثم اتركه.",
        "Удерживайте кнопку рядом, говорите, затем отпустите.")
    /**
     * The explicit newlines split this prompt into three display lines.
     */
    val intro = pick("请按住「按住说话」按钮，\n说中文，说完松开。\n翻译会显示在屏幕上。",
        "Hold the «Hold to talk» button,\nspeak, then let go.\nThe translation appears on screen.",
        "دکمه\u0654 «نگه دارید و صحبت کنید» را نگه دارید،\nصحبت کنید و رها کنید.\nترجمه روی صفحه می\u200cآید.",
        "اضغط مطولاً على زر «اضغط مطولاً وتحدث»،\nتحدث ثم اتركه.\nتظهر الترجمة على الشاشة.",
        "Удерживайте кнопку «Удерживайте и говорите»,\nговорите, затем отпустите.\nПеревод появится на экране.")
    val handsFreeIntro = pick("直接说话即可，\n停顿后自动翻译。",
        "Just speak;\nafter a pause it is translated.",
        "فقط صحبت کنید؛\nبعد از مکث ترجمه می\u200cشود.",
        "تحدث فقط؛\nبعد التوقف تتم الترجمة.",
        "Просто говорите;\nпосле паузы будет перевод.")
    val recording = pick("录音中… 松开结束", "Recording… let go to finish", "در حال ضبط… برای پایان رها کنید",
        "جارٍ التسجيل… اترك للإنهاء", "Запись… отпустите, чтобы закончить")
    val translating = pick("翻译中…", "Translating…", "در حال ترجمه…", "جارٍ الترجمة…", "Перевод…")
    val read = pick("朗读", "Read aloud", "بخوان", "اقرأ بصوت عالٍ", "Озвучить")
    val stop = pick("停止", "Stop", "توقف", "إيقاف", "Стоп")
    /**
     * Same wording as handsFreeIntro but on a single line, without the line breaks.
     */
    val handsFree = pick("直接说话即可，停顿后自动翻译。",
        "Just speak; after a pause it is translated.",
        "فقط صحبت کنید؛ بعد از مکث ترجمه می\u200cشود.",
        "تحدث فقط؛ بعد التوقف تتم الترجمة.",
        "Просто говорите; после паузы будет перевод.")
    val typeHere = pick("请在此输入", "Type here", "اینجا بنویسید", "اكتب هنا", "Введите здесь")
    /**
     * Compares lang case-sensitively, so "en", "EN" and "de" all fall back to English. Every call
     * must pass the texts in the order zh, en, fa, ar, ru, or one language would show another's
     * text.
     */
    private fun pick(zh: String, en: String, fa: String, ar: String, ru: String) = when (lang) {
        "zh" -> zh; "fa" -> fa; "ar" -> ar; "ru" -> ru; else -> en
    }
}
