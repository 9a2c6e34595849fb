package ir.torvoro.fair.ui.meetings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material.icons.automirrored.filled.Subject
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.torvoro.fair.i18n.t

/**
 * Each UI fragment here is built once, when this object loads, and shared by every composition.
 * Passing the same instance to a composable keeps parameters equal between recompositions, so
 * callers can skip recomposing.
 */
internal object ComposableSingletonsMeetingScreenKt {

  /**
   * Each field is a plain composable lambda, so it can be passed straight to a composable slot.
   * The blocks read no state of their own; theme values and t results are read afresh when the
   * caller recomposes.
   */
  @JvmField
  val lambda_781646345: @Composable () -> Unit = @Composable {
      // This is an icon-only control, so it carries its own description; without one,
      // accessibility services would announce an unlabeled button.
      Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = t("بازگشت"),
      )
    }

  @JvmField
  val lambda_neg706289611: @Composable () -> Unit = @Composable {
      // The description is set because no text label sits beside this icon.
      Icon(imageVector = Icons.Default.Share, contentDescription = t("فرستادن"))
    }

  @JvmField
  val lambda_neg602147920: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.MoreVert, contentDescription = t("بیشتر"))
    }

  @JvmField
  val lambda_neg961293159: @Composable () -> Unit = @Composable { Text(t("ویرایش مشخصات")) }

  @JvmField
  val lambda_1492392924: @Composable () -> Unit = @Composable {
      // A null description marks the icon decorative. That is only fit where a text label sits
      // beside it, as with the edit label defined just above.
      Icon(imageVector = Icons.Default.Edit, contentDescription = null)
    }

  @JvmField
  val lambda_606162320: @Composable () -> Unit = @Composable {
      // The error color marks the destructive entry apart from the others in the same menu.
      Text(text = t("حذف جلسه"), color = MaterialTheme.colorScheme.error)
    }

  @JvmField
  val lambda_661442579: @Composable () -> Unit = @Composable {
      Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
      )
    }

  /**
   * The lambda takes a LazyItemScope receiver so it can be handed straight to a lazy list's item
   * slot.
   */
  @JvmField
  val lambda_22658858: @Composable LazyItemScope.() -> Unit = @Composable {
      Text(
        text = t(
          "در ضبط، حرفی شنیده نشد. اگر جلسه صدا داشت، گوشی را نزدیک‌تر بگذارید و " +
            "دوباره ضبط کنید.",
        ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
      )
    }

  @JvmField
  val lambda_300136855: @Composable RowScope.() -> Unit = @Composable {
      Icon(
        Icons.Default.Share,
        contentDescription = null,
        Modifier.size(18.dp))
      // No Spacer sits between icon and label in this row, so the leading spaces in the string
      // make the gap after the 18dp icon.
      Text(t("  فرستادن خلاصه"))
    }

  @JvmField
  val lambda_147113230: @Composable RowScope.() -> Unit = @Composable {
      Icon(
        Icons.Default.PictureAsPdf,
        contentDescription = null,
        Modifier.size(18.dp))
      // The leading spaces provide the gap after the icon, as in the share row above.
      Text(t("  صورت‌جلسه (PDF)"))
    }

  @JvmField
  val lambda_neg1339034655: @Composable () -> Unit = @Composable {
      Icon(
        imageVector = Icons.Default.Forum,
        contentDescription = null,
      )
    }

  @JvmField
  val lambda_neg892110122: @Composable RowScope.() -> Unit = @Composable {
      Icon(
        Icons.Default.CameraAlt,
        contentDescription = null,
        Modifier.size(18.dp))
      Text(t("  عکس"))
    }

  /**
   * This is a blank 48dp item. As a lazy list item it scrolls with the content, rather than acting
   * as fixed padding on the list.
   */
  @JvmField
  val lambda_neg1455657718: @Composable LazyItemScope.() -> Unit = @Composable {
      Spacer(Modifier.height(48.dp))
    }

  /**
   * This lambda takes a RowScope receiver so it fits a button's content slot. The same text and
   * color appear again in two other lambdas, each its own field.
   */
  @JvmField
  val lambda_515473659: @Composable RowScope.() -> Unit = @Composable {
      Text(t("حذف"), color = MaterialTheme.colorScheme.error)
    }

  @JvmField
  val lambda_1014030461: @Composable RowScope.() -> Unit = @Composable {
      Text(t("انصراف"))
    }

  @JvmField
  val lambda_neg900752446: @Composable () -> Unit = @Composable { Text(t("حذف این جلسه؟")) }

  @JvmField
  val lambda_neg651474045: @Composable () -> Unit = @Composable {
      // The text says the meeting is removed together with its recordings, summary and minutes.
      // The caller's confirm action must match that scope.
      Text(
        t(
          "جلسه با ضبط‌ها، خلاصه و صورت‌جلسه‌اش از فهرست حذف می‌شود."
        )
      )
    }

  @JvmField
  val lambda_2131959862: @Composable RowScope.() -> Unit = @Composable {
      Icon(
        Icons.Default.Stop,
        contentDescription = null)
      // titleMedium makes this stop label larger than the other button labels.
      Text(
        t("  پایان ضبط"),
        style = MaterialTheme.typography.titleMedium)
    }

  @JvmField
  val lambda_neg1910111493: @Composable RowScope.() -> Unit = @Composable {
      Text(t("دوباره"))
    }

  @JvmField
  val lambda_neg620643749: @Composable () -> Unit = @Composable { Text(t("خلاصه")) }

  @JvmField
  val lambda_1591772188: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.Subject, contentDescription = null)
    }

  @JvmField
  val lambda_530352708: @Composable () -> Unit = @Composable { Text(t("صورت‌جلسه")) }

  @JvmField
  val lambda_653256645: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.Description, contentDescription = null)
    }

  @JvmField
  val lambda_neg2018173536: @Composable () -> Unit = @Composable { Text(t("متن کامل")) }

  @JvmField
  val lambda_517433889: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.Notes, contentDescription = null)
    }

  @JvmField
  val lambda_24658562: @Composable () -> Unit = @Composable {
      // This icon carries its own description because, unlike the rows with a visible label,
      // nothing else announces what it does. Its onSurfaceVariant tint keeps it secondary beside
      // the section text.
      Icon(
        imageVector = Icons.Default.Share,
        contentDescription = t("فرستادن این بخش"),
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }

  @JvmField
  val lambda_neg1358708765: @Composable RowScope.() -> Unit = @Composable {
      Icon(
        Icons.Default.ContentCopy,
        contentDescription = null,
        Modifier.size(16.dp))
      // Only one leading space is used here, against two in the other icon rows, with a 16dp icon
      // instead of 18dp.
      Text(t(" کپی"))
    }

  @JvmField
  val lambda_1011980438: @Composable () -> Unit = @Composable { Text(t("خلاصه (متن)")) }

  @JvmField
  val lambda_neg171231079: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.Subject, contentDescription = null)
    }

  @JvmField
  val lambda_neg1445415091: @Composable () -> Unit = @Composable { Text(t("صورت‌جلسه (PDF)")) }

  @JvmField
  val lambda_neg345349488: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.PictureAsPdf, contentDescription = null)
    }

  @JvmField
  val lambda_neg2003399154: @Composable () -> Unit = @Composable { Text(t("صورت‌جلسه (متن)")) }

  @JvmField
  val lambda_neg903333551: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.Description, contentDescription = null)
    }

  @JvmField
  val lambda_748168525: @Composable () -> Unit = @Composable { Text(t("متن کامل جلسه")) }

  @JvmField
  val lambda_1848234128: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.Forum, contentDescription = null)
    }

  @JvmField
  val lambda_neg1731311282: @Composable () -> Unit = @Composable { Text(t("فایل صدای جلسه")) }

  @JvmField
  val lambda_neg631245679: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.VolumeUp, contentDescription = null)
    }

  @JvmField
  val lambda_649231083: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.Add, contentDescription = t("افزودن"))
    }

  @JvmField
  val lambda_neg478273095: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.Person, contentDescription = null)
    }

  @JvmField
  val lambda_neg2046992852: @Composable () -> Unit = @Composable {
      // The description is null, so whatever holds this 16dp icon needs its own label for
      // accessibility.
      Icon(
        imageVector = Icons.Default.Add,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
      )
    }

  @JvmField
  val lambda_neg206785191: @Composable RowScope.() -> Unit = @Composable {
      Text(t("دوباره"))
    }

  @JvmField
  val lambda_neg1807517759: @Composable () -> Unit = @Composable {
      // Unlike the delete icon in the menu, this one stands alone, so it gets a description.
      Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = t("حذف"),
        modifier = Modifier.size(20.dp),
      )
    }

  @JvmField
  val lambda_neg1498848940: @Composable RowScope.() -> Unit = @Composable {
      Text(t("آوردن صدا برای پخش"))
    }

  @JvmField
  val lambda_723010442: @Composable RowScope.() -> Unit = @Composable {
      Text(t("حذف"), color = MaterialTheme.colorScheme.error)
    }

  @JvmField
  val lambda_1210084168: @Composable RowScope.() -> Unit = @Composable {
      Text(t("انصراف"))
    }

  @JvmField
  val lambda_neg18230749: @Composable () -> Unit = @Composable { Text(t("حذف این ضبط؟")) }

  @JvmField
  val lambda_225306114: @Composable () -> Unit = @Composable {
      Text(
        t("صدای این ضبط و آنچه از آن نوشته شد از جلسه حذف می‌شود.")
      )
    }

  @JvmField
  val lambda_2126448404: @Composable RowScope.() -> Unit = @Composable {
      Text(t("ذخیره"))
    }

  @JvmField
  val lambda_1691942806: @Composable RowScope.() -> Unit = @Composable {
      Text(t("انصراف"))
    }

  @JvmField
  val lambda_1276803419: @Composable () -> Unit = @Composable { Text(t("مشخصات جلسه")) }

  @JvmField
  val lambda_1177665580: @Composable () -> Unit = @Composable { Text(t("عنوان جلسه")) }

  @JvmField
  val lambda_neg1024058141: @Composable () -> Unit = @Composable {
      Text(t("مکان (شهر، شرکت، کارخانه)"))
    }

  @JvmField
  val lambda_neg1384517852: @Composable () -> Unit = @Composable { Text(t("یادداشت")) }

  @JvmField
  val lambda_133415655: @Composable RowScope.() -> Unit = @Composable {
      Text(t("ذخیره"))
    }

  @JvmField
  val lambda_neg2122618170: @Composable RowScope.() -> Unit = @Composable {
      Text(t("حذف"), color = MaterialTheme.colorScheme.error)
    }

  @JvmField
  val lambda_1080226049: @Composable RowScope.() -> Unit = @Composable {
      Text(t("انصراف"))
    }

  @JvmField
  val lambda_564260416: @Composable () -> Unit = @Composable { Text(t("شخص")) }

  @JvmField
  val lambda_662286352: @Composable () -> Unit = @Composable { Text(t("نام")) }

  @JvmField
  val lambda_1676993657: @Composable () -> Unit = @Composable { Text(t("نام لاتین")) }

  @JvmField
  val lambda_72989784: @Composable () -> Unit = @Composable { Text(t("سمت یا شرکت")) }

  @JvmField
  val lambda_neg1531014089: @Composable () -> Unit = @Composable { Text(t("موبایل")) }

  /**
   * This label is passed as a literal, unlike every other label here, which goes through t.
   */
  @JvmField
  val lambda_1159949334: @Composable () -> Unit = @Composable { Text("WeChat") }

  @JvmField
  val lambda_neg444054539: @Composable () -> Unit = @Composable { Text(t("ایمیل")) }
}
