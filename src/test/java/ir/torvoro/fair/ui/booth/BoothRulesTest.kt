package ir.torvoro.fair.ui.booth

import ir.torvoro.fair.data.Cards
import ir.torvoro.fair.data.db.BoothEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the booth screen rests on: edits merged over concurrent writes, booth codes, WeChat ids and links. */
class BoothRulesTest {
    @Test
    fun editsKeepConcurrentWritesAndCodesAndWeChatHandlesFollowTheirRules() {
        // The dialog opened on [opened]; meanwhile the AI filled the hall and the products, and the user rated the booth.
        val opened = BoothEntity("b", "e", code = "G01", companyEn = "Acme", hall = "", products = "valves", visitedAt = 1, createdAt = 1, updatedAt = 1)
        val current = opened.copy(hall = "5.2", products = "ball valves", rating = 4, notes = "call back", updatedAt = 9)
        val edited = opened.copy(companyEn = "Acme Valves", companyFa = "آکمه")
        val merged = mergeEdits(opened, edited, current)
        assertEquals(current.copy(companyEn = "Acme Valves", companyFa = "آکمه"), merged)
        // A field the user cleared is cleared, even when it was written meanwhile.
        assertEquals("", mergeEdits(opened, opened.copy(products = ""), current).products)

        // Booth codes: the city's initial and the next number of the fair.
        assertEquals("G01", Cards.nextCode("Guangzhou", emptyList()))
        assertEquals("G08", Cards.nextCode("Guangzhou", listOf("G01", "S07", "")))
        assertEquals("03", Cards.nextCode("", listOf("01", "02")))
        assertEquals("01", Cards.nextCode("广州", listOf("")))

        // WeChat: links are QR codes, printed mainland numbers are searched as their digits.
        assertTrue(Cards.isWeChatLink(" https://u.wechat.com/kAbC "))
        assertTrue(Cards.isWeChatLink("http://weixin.qq.com/r/xyz"))
        assertFalse(Cards.isWeChatLink("wxid_acme88"))
        assertFalse(Cards.isWeChatLink("https://example.com/u.wechat.com/"))
        assertEquals("13800138000", Cards.searchableWeChat("+86 138 0013 8000"))
        assertEquals("wx_12345678", Cards.searchableWeChat(" wx_12345678 "))
        assertEquals("(123)", Cards.searchableWeChat("(123)"))
        assertEquals("13800138000", Cards.chineseMobile("+86 138-0013-8000"))
        assertNull(Cards.chineseMobile("021 6234 5678"))
        assertEquals(listOf("https://u.wechat.com/a"), Cards.qrList(Cards.qrJson(listOf("https://u.wechat.com/a"))))
        assertEquals(emptyList<String>(), Cards.qrList("not json"))
    }
}
