// Part of the stand-in for the app's relay server (for tests and local runs): the "AI", a plain
// stand-in that computes every answer from the request and never returns fixed made-up text.
//
// The rules (README.md lists them too):
// - Translation of text T into language L is "[L] T" (T itself when T is blank).
// - Language detection is by script: Han -> zh, Cyrillic -> ru, Arabic script -> fa when it has a
//   Persian-only letter (پ چ ژ گ ک ی) or ZWNJ, else ar; Latin -> en; none -> "".
// - "Speech recognition" of a clip: the clip's audio payload (a WAV's data chunk, an MP4's mdat,
//   else the whole file) is read as UTF-8; its printable runs of >= 4 characters with 2 letters in
//   a row are the words a test microphone wrote into it. They count as heard when one run has
//   >= 24 characters or the runs make >= 10% of the payload's non-zero bytes; the transcript is
//   the runs joined by spaces. A payload of one repeated byte (digital silence) or none is "".
//   Anything else is described: "[audio: N bytes, ~S s, #hash8]" (S from a WAV header or ADTS
//   frames, else N / 4000 bytes per second; hash8 = first 8 hex digits of its SHA-256).
// - Image reading: the text in a JPEG's comment (COM) segments; in a PDF, its text-showing
//   operators (Tj/TJ, also in Flate streams) plus the COM text of its embedded JPEGs. No text ->
//   the image is described by its size ("image 1200x800, 245 KB" / "pdf 3 pages, 245 KB").
// - Summaries are first sentences; other lists are sentences picked by keywords (see below).
// - TTS is a 16 kHz mono WAV with one 80 ms tone per character (pitch from the code point,
//   silence for spaces), 0.3 s at least, 60 s at most.
'use strict';
const crypto = require('crypto');
const zlib = require('zlib');

// ---- text helpers ------------------------------------------------------------------------------

const tag = (lang, text) => (String(text || '').trim() ? `[${lang}] ${String(text).trim()}` : '');

function detectLang(text) {
  const s = String(text || '');
  const count = (re) => (s.match(re) || []).length;
  const scores = {
    zh: count(/\p{Script=Han}/gu),
    ru: count(/\p{Script=Cyrillic}/gu),
    arabic: count(/\p{Script=Arabic}/gu),
    en: count(/\p{Script=Latin}/gu),
  };
  // A "[xx] " tag says which language a text was translated into.
  const tagged = /^\[([a-z]{2})\]\s/.exec(s.trim());
  if (tagged) return tagged[1];
  const best = Object.entries(scores).sort((a, b) => b[1] - a[1])[0];
  if (!best[1]) return '';
  if (best[0] === 'arabic') return /[پچژگکی\u200c]/.test(s) ? 'fa' : 'ar';
  return best[0];
}

// Text in language `lang`: itself when it already is, else its "[lang]" translation.
const inLang = (lang, text) => (!lang || detectLang(text) === lang ? String(text || '').trim() : tag(lang, text));

function sentences(text) {
  return String(text || '')
    .split(/(?<=[.!?؟。！？])\s+|(?<=[。！？])|\n+/u)
    .map((s) => s.trim())
    .filter((s) => /[\p{L}\p{N}]/u.test(s));
}
const lines = (text) => String(text || '').split(/\r?\n/).map((l) => l.trim()).filter(Boolean);
const uniq = (xs) => [...new Set(xs.map((x) => String(x).trim()).filter(Boolean))];
// Sentences holding any of the words (whole words for letters, substrings for Han).
const withWords = (list, words) => list.filter((s) => words.some((w) => hasWord(s, w)));

function hasWord(text, word) {
  if (/\p{Script=Han}/u.test(word)) return text.includes(word);
  const re = new RegExp(`(?<![\\p{L}\\p{N}\\u200c])${escapeRe(word)}(?![\\p{L}\\p{N}\\u200c])`, 'iu');
  return re.test(text);
}
const escapeRe = (s) => s.replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
const toAscii = (s) => String(s || '')
  .replace(/[۰-۹]/g, (d) => String(d.charCodeAt(0) - 0x06f0))
  .replace(/[٠-٩]/g, (d) => String(d.charCodeAt(0) - 0x0660));

// ---- "speech recognition" ----------------------------------------------------------------------

function audioPayload(buf) {
  if (buf.length >= 12 && buf.toString('latin1', 0, 4) === 'RIFF' && buf.toString('latin1', 8, 12) === 'WAVE') {
    for (let p = 12; p + 8 <= buf.length;) {
      const id = buf.toString('latin1', p, p + 4);
      const size = buf.readUInt32LE(p + 4);
      if (id === 'data') return buf.subarray(p + 8, Math.min(buf.length, p + 8 + size));
      p += 8 + size + (size % 2);
    }
    return Buffer.alloc(0);
  }
  if (buf.length >= 8 && buf.toString('latin1', 4, 8) === 'ftyp') {
    const parts = [];
    for (let p = 0; p + 8 <= buf.length;) {
      let size = buf.readUInt32BE(p);
      let head = 8;
      if (size === 1 && p + 16 <= buf.length) { size = Number(buf.readBigUInt64BE(p + 8)); head = 16; }
      if (size === 0) size = buf.length - p;
      if (size < head) break;
      if (buf.toString('latin1', p + 4, p + 8) === 'mdat') parts.push(buf.subarray(p + head, Math.min(buf.length, p + size)));
      p += size;
    }
    return Buffer.concat(parts);
  }
  return buf;
}

function textRuns(buf) {
  const s = buf.toString('utf8').replace(/\uFFFD/g, '\u0000');
  const runs = s.match(/[\p{L}\p{M}\p{N}\p{P}\p{S}\p{Zs}\u200c\u200d\t\n\r]+/gu) || [];
  return runs.map((r) => r.trim()).filter((r) => [...r].length >= 4 && /\p{L}{2}/u.test(r));
}

function clipSeconds(buf) {
  if (buf.length >= 44 && buf.toString('latin1', 0, 4) === 'RIFF') {
    const fmt = buf.indexOf('fmt ', 12, 'latin1');
    const byteRate = fmt > 0 ? buf.readUInt32LE(fmt + 16) : 0;
    if (byteRate) return audioPayload(buf).length / byteRate;
  }
  const rates = [96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350];
  let frames = 0;
  let rate = 0;
  for (let p = 0; p + 7 <= buf.length;) {
    if (buf[p] !== 0xff || (buf[p + 1] & 0xf6) !== 0xf0) break;
    rate = rates[(buf[p + 2] >> 2) & 0x0f] || 16000;
    const len = ((buf[p + 3] & 0x03) << 11) | (buf[p + 4] << 3) | (buf[p + 5] >> 5);
    if (len < 7) break;
    frames++;
    p += len;
  }
  if (frames) return (frames * 1024) / rate;
  return buf.length / 4000;
}

const shortHash = (buf) => crypto.createHash('sha256').update(buf).digest('hex').slice(0, 8);

// {text, heard}: heard is false when the text is a description of the bytes (or "" for silence).
function recognize(buf) {
  buf = buf || Buffer.alloc(0);
  const payload = audioPayload(buf);
  if (!payload.length || payload.every((b) => b === payload[0])) return { text: '', heard: false };
  const runs = textRuns(payload);
  const runBytes = runs.reduce((n, r) => n + Buffer.byteLength(r), 0);
  const nonZero = payload.reduce((n, b) => n + (b !== 0 ? 1 : 0), 0);
  if (runs.some((r) => [...r].length >= 24) || (runBytes && runBytes >= 0.1 * nonZero)) {
    return { text: runs.join(' ').replace(/\s+/g, ' ').trim(), heard: true };
  }
  return { text: `[audio: ${buf.length} bytes, ~${clipSeconds(buf).toFixed(1)} s, #${shortHash(buf)}]`, heard: false };
}

// A WAV clip as a test microphone would write it: 16 kHz mono 16-bit, whose data starts with the
// spoken text in UTF-8 and goes on in silence (zero bytes) up to `seconds`.
function testClip(text, seconds = 2) {
  const t = Buffer.from(String(text), 'utf8');
  const data = Buffer.alloc(Math.max(t.length + (t.length % 2), Math.round(seconds * 16000) * 2));
  t.copy(data);
  return wav(data, 16000);
}

function wav(pcm, rate) {
  const h = Buffer.alloc(44);
  h.write('RIFF', 0, 'latin1');
  h.writeUInt32LE(36 + pcm.length, 4);
  h.write('WAVEfmt ', 8, 'latin1');
  h.writeUInt32LE(16, 16);
  h.writeUInt16LE(1, 20); // PCM
  h.writeUInt16LE(1, 22); // mono
  h.writeUInt32LE(rate, 24);
  h.writeUInt32LE(rate * 2, 28);
  h.writeUInt16LE(2, 32);
  h.writeUInt16LE(16, 34);
  h.write('data', 36, 'latin1');
  h.writeUInt32LE(pcm.length, 40);
  return Buffer.concat([h, pcm]);
}

// ---- image reading -----------------------------------------------------------------------------

function jpegInfo(buf, at = 0) {
  const out = { comments: [], width: 0, height: 0 };
  if (buf[at] !== 0xff || buf[at + 1] !== 0xd8) return null;
  for (let p = at + 2; p + 4 <= buf.length;) {
    if (buf[p] !== 0xff) break;
    const marker = buf[p + 1];
    if (marker === 0xff) { p++; continue; }
    if (marker === 0xd9 || marker === 0xda) break; // end, or start of scan
    if (marker >= 0xd0 && marker <= 0xd7) { p += 2; continue; }
    const len = buf.readUInt16BE(p + 2);
    const seg = buf.subarray(p + 4, p + 2 + len);
    if (marker === 0xfe) out.comments.push(seg.toString('utf8').replace(/\u0000+$/, ''));
    if (marker >= 0xc0 && marker <= 0xcf && ![0xc4, 0xc8, 0xcc].includes(marker) && seg.length >= 5) {
      out.height = seg.readUInt16BE(1);
      out.width = seg.readUInt16BE(3);
    }
    p += 2 + len;
  }
  return out;
}

function pdfText(buf) {
  const texts = [];
  const src = buf.toString('latin1');
  const streams = [];
  const re = /stream\r?\n/g;
  let m;
  while ((m = re.exec(src))) {
    const start = m.index + m[0].length;
    const end = src.indexOf('endstream', start);
    if (end < 0) break;
    const dict = src.slice(Math.max(0, src.lastIndexOf('<<', m.index)), m.index);
    let data = buf.subarray(start, end);
    if (/FlateDecode/.test(dict)) {
      try { data = zlib.inflateSync(data); } catch { try { data = zlib.inflateSync(data.subarray(0, data.length - 1)); } catch { data = null; } }
    }
    if (data) streams.push(data);
    re.lastIndex = end;
  }
  for (const data of streams) {
    const jpeg = data.indexOf(Buffer.from([0xff, 0xd8, 0xff]));
    if (jpeg === 0) { texts.push(...(jpegInfo(data, 0)?.comments || [])); continue; }
    const s = data.toString('latin1');
    const shown = [];
    const op = /\((?:\\.|[^\\)])*\)\s*Tj|\[((?:\\.|[^\]])*)\]\s*TJ|(T\*|Td|TD|ET)/g;
    let o;
    while ((o = op.exec(s))) {
      if (o[2]) { if (shown.length && shown[shown.length - 1] !== '\n') shown.push('\n'); continue; }
      const strs = (o[1] !== undefined ? o[1] : o[0]).match(/\((?:\\.|[^\\)])*\)/g) || [];
      shown.push(strs.map((x) => pdfString(x.slice(1, -1))).join(''));
    }
    const t = shown.join('').split('\n').map((l) => l.trim()).filter(Boolean).join('\n');
    if (t) texts.push(Buffer.from(t, 'latin1').toString('utf8'));
  }
  const pages = (src.match(/\/Type\s*\/Page(?!s)/g) || []).length;
  return { text: texts.join('\n').trim(), pages };
}

function pdfString(s) {
  return s.replace(/\\([0-7]{1,3}|.)/gs, (_, e) => {
    if (/^[0-7]+$/.test(e)) return String.fromCharCode(parseInt(e, 8));
    return { n: '\n', r: '\r', t: '\t', b: '\b', f: '\f' }[e] ?? e;
  });
}

function pngSize(buf) {
  if (buf.length >= 24 && buf.toString('latin1', 1, 4) === 'PNG') return { width: buf.readUInt32BE(16), height: buf.readUInt32BE(20) };
  return null;
}

// {text, description}: the text an image or PDF carries, and what it is when it carries none.
function readImage(buf) {
  buf = buf || Buffer.alloc(0);
  const kb = `${Math.round(buf.length / 1024)} KB`;
  const jpeg = jpegInfo(buf);
  if (jpeg) return { text: jpeg.comments.join('\n').trim(), description: `image ${jpeg.width}x${jpeg.height}, ${kb}` };
  if (buf.toString('latin1', 0, 5) === '%PDF-') {
    const { text, pages } = pdfText(buf);
    return { text, description: `pdf ${pages} page${pages === 1 ? '' : 's'}, ${kb}` };
  }
  const png = pngSize(buf);
  if (png) return { text: '', description: `image ${png.width}x${png.height}, ${kb}` };
  return { text: '', description: `file ${buf.length} bytes, #${shortHash(buf)}` };
}

// {text, description} of a video: the words its clip carries, and its size.
function readVideo(buf) {
  const { text, heard } = recognize(buf);
  return { text: heard ? text : '', description: `video, ${Math.round(buf.length / 1024)} KB` };
}

// ---- reading cards, companies, products --------------------------------------------------------

const COMPANY_ZH = /公司|集团|厂|有限|科技|实业|贸易/;
const COMPANY_EN = /\b(Co\.?|Ltd\.?|Limited|Inc\.?|LLC|Company|Corp\.?|Corporation|Factory|Group|Industr\w*|Technolog\w*|Trading|Manufactur\w*|Enterprise)\b/i;
const COMPANY_FA = /شرکت|گروه صنعتی|کارخانه|بازرگانی/;
const TITLE = /\b(Manager|Director|Sales|CEO|CTO|President|Engineer|Representative|Assistant|Owner|Founder|Head|Officer)\b|经理|总监|销售|主管|总裁|董事|工程师|مدیر|کارشناس|فروش|مهندس/i;
const ADDRESS = /\b(Road|Rd\.?|Street|St\.|Avenue|Ave\.?|District|Building|Floor|Zone|Park)\b|路|号|区|街|大厦|خیابان|کوچه|پلاک|بلوار/i;
const CITIES = ['Guangzhou', 'Shenzhen', 'Shanghai', 'Beijing', 'Yiwu', 'Ningbo', 'Foshan', 'Dongguan', 'Hangzhou', 'Xiamen',
  'Tianjin', 'Qingdao', 'Suzhou', 'Wenzhou', 'Tehran', 'Dubai', 'Istanbul', '广州', '深圳', '上海', '北京', '义乌', '宁波', '佛山',
  '东莞', '杭州', '厦门', '天津', '青岛', '苏州', '温州', 'تهران'];
const LABEL = /^(?:name|姓名|title|职位|tel|phone|电话|t|mob|mobile|cell|手机|m|e-?mail|邮箱|e|wechat|weixin|微信|wx|whatsapp|add|address|地址|web|website|网址|fax|传真|booth|stand|展位号?|products?|主营|产品|نام|تلفن|موبایل|آدرس|نشانی|غرفه|محصولات)\s*[:：.]\s*/i;

const after = (text, re) => { const m = re.exec(text); return m ? m[1].trim() : ''; };

function company(text) {
  const ls = lines(text);
  // A company name is a short line (at most 80 characters) with a company word.
  const pick = (re, not) => ls.find((l) => re.test(l) && !(not && not.test(l)) && !/@/.test(l) && l.length <= 80) || '';
  const nameZh = pick(COMPANY_ZH, ADDRESS).replace(LABEL, '');
  const nameEn = pick(COMPANY_EN, /@|www\./i).replace(LABEL, '');
  const nameFa = pick(COMPANY_FA) || tag('fa', nameEn || nameZh);
  const website = after(text, /((?:https?:\/\/|www\.)[^\s,;，]+)/i);
  const addressLine = ls.find((l) => /^(?:add|address|地址|آدرس|نشانی)\s*[:：]/i.test(l)) ||
    ls.find((l) => ADDRESS.test(l) && l !== nameZh && l !== nameEn && !/@|www\./i.test(l)) || '';
  const address = addressLine.replace(LABEL, '');
  const city = CITIES.find((c) => address.includes(c) || (c.length > 3 && text.includes(c))) ||
    after(address, /([A-Z][a-z]+)\s+City/) || after(address, /(\p{Script=Han}{2,3})市/u);
  return { name_zh: nameZh, name_en: nameEn, name_fa: nameFa, website, address, city, booth: booth(text) };
}

function booth(text) {
  const m = /(?:booth|stand|展位号?|غرفه)\s*(?:no\.?|number|#|شماره)?\s*[:：]?\s*([A-Za-z0-9][A-Za-z0-9.\-/]*(?:\s?[A-Za-z]?\d[A-Za-z0-9.\-/]*)?)/iu.exec(toAscii(text));
  return m && /\d/.test(m[1]) ? m[1].trim() : '';
}

function contact(text) {
  const t = toAscii(text);
  const ls = lines(t);
  const labeled = (re) => { for (const l of ls) { const m = re.exec(l); if (m) return m[1].trim(); } return ''; };
  const email = after(t, /([\w.+-]+@[\w-]+(?:\.[\w-]+)+)/);
  const wechat = labeled(/(?:wechat|weixin|微信|wx)\s*(?:id)?\s*[:：]?\s*([\w\-+ ]*[\w])/i);
  const whatsapp = labeled(/whatsapp\s*[:：]?\s*(\+?[\d\s\-()]{7,}\d)/i);
  let mobile = labeled(/(?:mob|mobile|cell|手机|موبایل|همراه|m)\s*[:：.]\s*(\+?[\d\s\-()]{7,}\d)/i);
  let phone = labeled(/(?:tel|phone|电话|تلفن|t)\s*[:：.]\s*(\+?[\d\s\-()]{7,}\d)/i);
  const used = [wechat, whatsapp, mobile, phone].map((x) => x.replace(/\D/g, '')).filter(Boolean);
  for (const n of t.match(/\+?\d[\d\s\-()]{6,}\d/g) || []) {
    const digits = n.replace(/\D/g, '');
    if (used.some((u) => u === digits) || digits.length < 7) continue;
    if (!mobile && /^(?:86)?1[3-9]\d{9}$/.test(digits)) mobile = n.trim();
    else if (!phone) phone = n.trim();
    used.push(digits);
  }
  const title = (ls.find((l) => TITLE.test(l) && !COMPANY_EN.test(l) && !COMPANY_ZH.test(l) && !/@|\d{3}/.test(l) && l.length <= 60) || '')
    .replace(LABEL, '');
  const nameLine = (re) => ls.find((l) => re.test(l) && !/[\d@:：]/.test(l) && l !== title && !COMPANY_EN.test(l) &&
    !COMPANY_ZH.test(l) && !COMPANY_FA.test(l) && !ADDRESS.test(l) && !TITLE.test(l) && l.split(/\s+/).length <= 4) || '';
  const labeledName = labeled(/^(?:name|姓名|نام)\s*[:：]\s*(.+)$/i);
  const hanName = nameLine(/^\p{Script=Han}{2,4}$/u);
  const latinName = nameLine(/^[A-Z][a-z]+(?:[ -][A-Z][a-z]+){1,2}$/);
  const faName = nameLine(/^[\p{Script=Arabic}\u200c ]{3,}$/u);
  const name = labeledName || hanName || faName || latinName;
  const c = { name, name_latin: latinName, title, phone, mobile, email, wechat, whatsapp };
  return Object.values(c).some(Boolean) ? c : null;
}

const PRICE = /(?:(\$|USD|US\$|¥|RMB|CNY|€|EUR)\s*([\d.,]+))|(?:([\d.,]+)\s*(USD|RMB|CNY|yuan|元|dollars?|EUR|€|\$|یوان|دلار))/i;
const CURRENCY = { $: 'USD', usd: 'USD', us$: 'USD', dollar: 'USD', dollars: 'USD', 'دلار': 'USD', '¥': 'CNY', rmb: 'CNY', cny: 'CNY', yuan: 'CNY', '元': 'CNY', 'یوان': 'CNY', '€': 'EUR', eur: 'EUR' };

function products(text) {
  const out = [];
  for (const l of sentences(toAscii(text)).flatMap(lines)) {
    const model = after(l, /(?:model|型号|مدل)\s*(?:no\.?)?\s*[:：]?\s*([A-Za-z]*\d[\w\-/.]*)/i) ||
      after(l, /\b([A-Z]{1,6}-?\d{1,6}[A-Z0-9-]*)\b/);
    const price = PRICE.exec(l);
    const moq = after(l, /MOQ\s*[:：]?\s*([\d,]+\s*(?:pcs|pieces|units|sets|عدد)?)/i) || after(l, /(?:حداقل سفارش|起订量)\s*[:：]?\s*([\d,]+\s*\S*)/);
    if (!model && !price && !moq) continue;
    const name = l.split(/[:：,，;]|\s[-–]\s|(?:model|型号|price|MOQ|FOB|CIF|EXW|\$|¥)/i)[0].trim() || model;
    out.push({
      name, name_fa: inLang('fa', name), model,
      specs: after(l, /(?<![\w-])((?:\d+(?:\.\d+)?\s*(?:mm|cm|m|kg|g|W|kW|V|mAh|inch|")(?![\p{L}]))(?:\s*[x×*]\s*\d+(?:\.\d+)?\s*(?:mm|cm|m|kg|g|W|V|"))*)/iu),
      price: price ? (price[2] || price[3]) : '',
      currency: price ? CURRENCY[(price[1] || price[4]).toLowerCase()] || '' : '',
      incoterm: after(l, /\b(FOB|CIF|EXW|DDP|CFR|DAP)\b/),
      moq,
      lead_time: after(l, /(?:lead\s*time|交期|زمان تحویل)\s*[:：]?\s*([^,;，]+)/i).replace(/[.。]$/, ''),
      notes_fa: '',
    });
  }
  return out;
}

const TERMS = {
  payment: ['T/T', 'TT', 'L/C', 'deposit', 'payment', 'پرداخت', 'پیش‌پرداخت', 'بیعانه', '付款', '定金'],
  warranty: ['warranty', 'guarantee', 'گارانتی', 'ضمانت', '保修', '质保'],
  shipping: ['FOB', 'CIF', 'EXW', 'DDP', 'shipping', 'freight', 'delivery', 'حمل', 'ارسال', 'تحویل', '运费', '发货'],
  samples: ['sample', 'samples', 'نمونه', '样品'],
  certifications: ['CE', 'ISO', 'FDA', 'RoHS', 'UL', 'certificate', 'گواهی', '认证'],
  after_sales: ['after-sales', 'after sales', 'service', 'خدمات', 'پشتیبانی', '售后'],
  agency: ['agent', 'agency', 'distributor', 'exclusive', 'نمایندگی', 'نماینده', '代理'],
};
const ACTION = ['will', 'should', 'must', 'send', 'call', 'follow', 'tomorrow', 'next week', 'باید', 'بفرست', 'بفرستید',
  'می‌فرستم', 'ارسال', 'تماس', 'پیگیری', 'فردا', 'هفته بعد', '发送', '明天', '下周'];
const DECISION = ['decided', 'agreed', 'agree', 'decision', 'approved', 'تصمیم', 'قرار شد', 'توافق', 'موافقت', '决定', '同意'];
const WHEN = /\b(today|tomorrow|tonight|next week|next month|monday|tuesday|wednesday|thursday|friday|saturday|sunday|\d{4}-\d{2}-\d{2})\b|امروز|فردا|پس‌فردا|هفته بعد|هفته آینده|ماه بعد|今天|明天|下周/i;
const STOP = new Set(['this', 'that', 'with', 'from', 'have', 'will', 'your', 'about', 'they', 'them', 'what', 'when', 'there',
  'would', 'could', 'should', 'price', 'برای', 'این', 'آن', 'که', 'را', 'با', 'از', 'در', 'است', 'هست', 'ما', 'شما', 'می‌خواهم']);

function topics(text, n = 5) {
  const counts = new Map();
  for (const w of String(text).toLowerCase().match(/[\p{L}\u200c]{4,}/gu) || []) {
    if (!STOP.has(w)) counts.set(w, (counts.get(w) || 0) + 1);
  }
  return [...counts].sort((a, b) => b[1] - a[1] || (a[0] < b[0] ? -1 : 1)).slice(0, n).map(([w]) => w);
}

function actionItems(list, people = []) {
  return withWords(list, ACTION).map((s) => ({
    what: s,
    who: people.find((p) => p && s.toLowerCase().includes(p.toLowerCase())) || '',
    when: (WHEN.exec(s) || [''])[0],
  }));
}

// ---- the calls -----------------------------------------------------------------------------------

function translate({ text, source, target }) {
  const src = !source || source === 'auto' ? detectLang(text) : source;
  return { translation: tag(target, text), sourceLang: src };
}

function turn({ speaker, source, target, file }) {
  const { text } = recognize(file);
  let sourceLang = source;
  let targetLang = target;
  // An "auto" turn said in the target language is the other side speaking: the pair flips.
  if (speaker === 'auto' && text && detectLang(text) === target) [sourceLang, targetLang] = [target, source];
  return { transcript: text, sourceLang, translation: tag(targetLang, text), targetLang };
}

const TONE_FORMAL = [["can't", 'cannot'], ["won't", 'will not'], ["n't", ' not'], ["I'm", 'I am'], ["'re", ' are'],
  ["'ll", ' will'], ["'ve", ' have'], ['میام', 'می‌آیم'], ['میرم', 'می‌روم'], ['میشه', 'می‌شود'], ['نمیشه', 'نمی‌شود']];

function applyTone(text, style) {
  let t = String(text).replace(/\s+/g, ' ').trim();
  if (!t || style === 'raw') return t;
  // Placeholders (⟦S1⟧) keep their case.
  if (style === 'very_casual') return t.replace(/[.!。]+$/u, '').split(/(⟦[^⟧]*⟧)/).map((p, i) => (i % 2 ? p : p.toLowerCase())).join('');
  if (style === 'formal') {
    for (const [from, to] of TONE_FORMAL) {
      t = /^[\p{Script=Arabic}]/u.test(from) ? replaceWord(t, from, to) : t.split(from).join(to);
    }
  }
  t = t.replace(/^\p{Ll}/u, (c) => c.toUpperCase());
  if (!/[.!?؟。！？…]$/u.test(t)) t += '.';
  return t;
}

function replaceWord(text, term, replacement) {
  const re = new RegExp(`(?<![\\p{L}\\p{N}\\u200c])${escapeRe(term.trim())}(?![\\p{L}\\p{N}\\u200c])`, 'giu');
  return text.replace(re, () => replacement.trim());
}

// Dictation: recognized text, spoken snippet cues -> ⟦S<n>⟧ (n 1-based in snippets), then the
// tone, then the translation tag when `translate` names another language. Your words are the app's
// to replace.
function dictate({ lang, style, snippets = [], translate: into, file }) {
  const { text: heard } = recognize(file);
  let text = heard;
  const cues = snippets.map((cue, i) => ({ cue: String(cue || '').trim(), n: i + 1 })).filter((c) => c.cue)
    .sort((a, b) => b.cue.length - a.cue.length);
  for (const { cue, n } of cues) text = replaceWord(text, cue, `⟦S${n}⟧`);
  text = applyTone(text, style);
  if (into && into !== lang) text = tag(into, text);
  return { text, raw: heard };
}

// Sign reading: each line of the image's text is an item, stacked top to bottom (boxes in
// thousandths: [top, left, bottom, right]); the summary is the first line in `target`.
function read({ target, file }) {
  const { text, description } = readImage(file);
  const ls = lines(text);
  const items = ls.map((l, i) => ({
    text: l,
    translation: tag(target, l),
    box: [100 + Math.floor((800 * i) / ls.length), 100, 100 + Math.floor((800 * (i + 1)) / ls.length) - 10, 900],
  }));
  return { summary: ls.length ? tag(target, ls[0]) : tag(target, `${description}, no text`), items };
}

const CATEGORIES = {
  food: ['ناهار', 'شام', 'صبحانه', 'غذا', 'رستوران', 'قهوه', 'چای', 'آب', 'نوشیدنی', 'میوه', 'lunch', 'dinner', 'breakfast',
    'food', 'meal', 'restaurant', 'coffee', 'tea', 'water', 'snack', '饭', '餐', '咖啡'],
  lodging: ['هتل', 'اقامت', 'مسافرخانه', 'hotel', 'hostel', 'lodging', 'airbnb', '酒店', '宾馆'],
  transport: ['تاکسی', 'مترو', 'اتوبوس', 'دیدی', 'اسنپ', 'بنزین', 'پارکینگ', 'taxi', 'metro', 'subway', 'bus', 'didi', 'uber',
    'parking', 'fuel', '出租', '地铁'],
  travel: ['قطار', 'پرواز', 'هواپیما', 'بلیط', 'بلیت', 'train', 'flight', 'plane', 'airfare', '高铁', '机票', '火车'],
  comms: ['سیم‌کارت', 'سیمکارت', 'اینترنت', 'شارژ', 'sim', 'internet', 'top-up', 'data', '电话卡'],
  shopping: ['خرید', 'لباس', 'کفش', 'shopping', 'clothes', 'shoes', 'mall'],
  gifts: ['هدیه', 'کادو', 'پذیرایی', 'سوغاتی', 'gift', 'gifts', 'present', 'souvenir', '礼物'],
  health: ['دارو', 'داروخانه', 'دکتر', 'بیمارستان', 'medicine', 'pharmacy', 'doctor', 'hospital', '药'],
  fair: ['نمایشگاه', 'غرفه', 'ورودی', 'بج', 'کاتالوگ', 'fair', 'expo', 'booth', 'badge', 'entrance', 'registration', '展会', '展位'],
  samples: ['نمونه', 'کالا', 'sample', 'samples', 'goods', '样品'],
};
const PAYMENTS = {
  cash: ['نقد', 'نقدی', 'کش', 'cash', '现金'],
  card: ['کارت', 'card', 'visa', 'mastercard', 'unionpay', '银行卡', '刷卡'],
  wechat: ['وی‌چت', 'ویچت', 'وی چت', 'wechat', 'weixin', '微信'],
  alipay: ['علی‌پی', 'علی پی', 'آلی‌پی', 'alipay', 'zhifubao', '支付宝'],
};
const CURRENCIES = {
  CNY: ['یوان', 'yuan', 'rmb', 'cny', 'kuai', '元', '块', '¥'],
  USD: ['دلار', 'dollar', 'dollars', 'usd', '$'],
  EUR: ['یورو', 'euro', 'euros', 'eur', '€'],
  IRT: ['تومان', 'تومن', 'toman', 'tomans'],
  IRR: ['ریال', 'rial', 'rials'],
};
const DAYS = [[/پریروز|day before yesterday|前天/i, 2], [/دیروز|yesterday|昨天/i, 1], [/امروز|today|今天/i, 0]];

function firstOf(text, table) {
  let best = null;
  for (const [id, words] of Object.entries(table)) {
    for (const w of words) {
      const at = /^[\p{L}]/u.test(w) && !/\p{Script=Han}/u.test(w)
        ? text.search(new RegExp(`(?<![\\p{L}\\p{N}\\u200c])${escapeRe(w)}(?![\\p{L}\\p{N}\\u200c])`, 'iu'))
        : text.indexOf(w);
      if (at >= 0 && (!best || at < best.at)) best = { id, at, word: w };
    }
  }
  return best;
}

// Expense parsing: the text splits into clauses at , ، ; ؛ newlines, sentence ends and "و"/"and";
// each clause with a number is one item: its amount (×1000 for هزار/thousand/k, ×1e6 for
// میلیون/million), the currency named in it (else the request's), the first category keyword
// (else "other"), the payment named in it (else the one payment named anywhere, when only one is),
// the day word in force (from its clause on: دیروز/yesterday = 1, پریروز = 2, "N روز پیش"/"N days
// ago" = N) and a note (the clause without the amount, currency, payment and day words).
function expense({ text, currency = 'CNY' }) {
  const all = toAscii(text).replace(/٫/g, '.').replace(/(\d)[,٬](?=\d{3}\b)/g, '$1');
  const clauses = all.split(/[,،;؛\n]|(?<!\d)\.(?!\d)|\s+(?:و|and|then|بعد|然后)\s+/iu).map((c) => c.trim()).filter(Boolean);
  const payments = new Set(clauses.map((c) => firstOf(c.replace(/sim card/ig, ''), PAYMENTS)?.id).filter(Boolean));
  const items = [];
  let daysAgo = 0;
  for (const clause of clauses) {
    const ago = /(\d+)\s*(?:روز\s*(?:پیش|قبل)|days?\s*ago)/i.exec(clause);
    const day = DAYS.find(([re]) => re.test(clause));
    if (ago) daysAgo = Number(ago[1]);
    else if (day) daysAgo = day[1];
    const num = /(\d+(?:\.\d+)?)\s*(هزار|thousand|k|میلیون|million)?(?![\d])/i.exec(clause.replace(/(\d+)\s*(?:روز\s*(?:پیش|قبل)|days?\s*ago)/ig, ''));
    if (!num) continue;
    const mult = !num[2] ? 1 : /هزار|thousand|k/i.test(num[2]) ? 1000 : 1e6;
    const amount = Number(num[1]) * mult;
    if (!(amount > 0)) continue;
    const cur = firstOf(clause, CURRENCIES);
    const pay = firstOf(clause.replace(/sim card/ig, ''), PAYMENTS);
    const cat = firstOf(clause, CATEGORIES);
    let note = clause.replace(/(\d+)\s*(?:روز\s*(?:پیش|قبل)|days?\s*ago)/ig, ' ').replace(num[0], ' ');
    for (const w of [cur?.word, pay?.word]) if (w) note = note.replace(new RegExp(escapeRe(w), 'iu'), ' ');
    note = note.replace(/(?<![\p{L}\u200c])(?:با|به|by|with|via|paid|پرداخت|پول|دادم|شد|for|برای|دیروز|پریروز|امروز|yesterday|today|روز|پیش|قبل|days?|ago)(?![\p{L}\u200c])/giu, ' ')
      .replace(/[\s.:،,]+/g, ' ').trim();
    items.push({
      amount,
      currency: cur ? cur.id : currency || 'CNY',
      category: cat ? cat.id : 'other',
      note,
      payment: pay ? pay.id : payments.size === 1 ? [...payments][0] : '',
      daysAgo,
    });
  }
  return items;
}

// TTS: one 80 ms tone per character, pitch 300 + (code point mod 32) × 25 Hz, silence for spaces.
function tts(text) {
  const rate = 16000;
  const chars = [...String(text)];
  const per = Math.round(rate * 0.08);
  const total = Math.min(rate * 60, Math.max(Math.round(rate * 0.3), chars.length * per));
  const pcm = Buffer.alloc(total * 2);
  for (let i = 0; i < total; i++) {
    const ch = chars[Math.floor(i / per)];
    if (!ch || /\s/.test(ch)) continue;
    const f = 300 + (ch.codePointAt(0) % 32) * 25;
    const k = i % per;
    const fade = Math.min(1, k / 80, (per - k) / 80);
    pcm.writeInt16LE(Math.round(Math.sin((2 * Math.PI * f * i) / rate) * 9000 * fade), i * 2);
  }
  return wav(pcm, rate);
}

// ---- jobs ----------------------------------------------------------------------------------------

class JobError extends Error {
  constructor(code, message) { super(message); this.code = code; }
}
const FILE_KINDS = ['card', 'brochure', 'photo', 'video', 'meeting', 'voice_note'];
const JOB_KINDS = [...FILE_KINDS, 'conversation'];

// The result of one job, in the snake_case the app decodes (data/*Result.kt). params is JobParams.
function job(kind, params = {}, file = null) {
  if (FILE_KINDS.includes(kind) && !(file && file.length)) throw new JobError('no_file', 'فایلی همراه کار نیامد');
  const qr = (params.qr || []).join('\n');
  const my = params.lang || params.myLang || 'fa';
  switch (kind) {
    case 'card': {
      const { text, description } = readImage(file);
      const all = [text, qr].filter(Boolean).join('\n');
      const c = company(all);
      const person = contact(all);
      const prod = after(all, /(?:products?|主营|产品|محصولات)\s*[:：]\s*([^\n]+)/i);
      return {
        company: c, people: person ? [person] : [], booth: c.booth,
        products_zh: prod && /\p{Script=Han}/u.test(prod) ? prod : '',
        products_fa: inLang('fa', prod), raw_text: text || description,
      };
    }
    case 'brochure': {
      const { text, description } = readImage(file);
      const ss = sentences(text);
      const person = contact(text);
      return {
        company: company(text), summary_fa: inLang('fa', ss[0] || description),
        highlights_fa: ss.slice(1, 4).map((s) => inLang('fa', s)), products: products(text),
        contacts: person ? [person] : [], raw_text: text || description,
      };
    }
    case 'photo':
    case 'video': {
      const { text, description } = kind === 'photo' ? readImage(file) : readVideo(file);
      const c = company(text);
      return {
        description_fa: tag('fa', text ? `${description}: ${lines(text)[0]}` : description),
        visible_text: text, visible_text_fa: inLang('fa', text), booth: c.booth,
        company: c.name_en || c.name_zh || '', products: products(text),
      };
    }
    case 'voice_note': {
      const { text } = recognize(file);
      const ss = sentences(text);
      return {
        transcript: text, lang: detectLang(text), summary_fa: inLang('fa', ss[0] || ''),
        action_items_fa: withWords(ss, ACTION).map((s) => inLang('fa', s)),
      };
    }
    case 'conversation': {
      const turns = (params.turns || []).filter((t) => t && (t.text || t.fa));
      if (!turns.length) throw new JobError('no_turns', 'هیچ نوبتی برای خلاصه نیامد');
      const fa = turns.map((t) => t.fa || t.text).join('\n');
      const said = turns.map((t) => t.text).join('\n');
      const ss = sentences(fa);
      const both = sentences(`${said}\n${fa}`);
      const terms = Object.fromEntries(Object.entries(TERMS).map(([k, words]) => [k, withWords(both, words)[0] || '']));
      const person = contact(said);
      const prods = products(said);
      return {
        segments: turns.map((t) => ({ start: '', speaker: t.speaker || '', lang: t.lang || '', text: t.text || '', fa: t.fa || '' })),
        summary_fa: inLang('fa', ss[0]), key_points_fa: uniq(ss.slice(0, 5)),
        company: { ...company(said), booth: params.booth || booth(said) },
        products: prods, terms, contacts: person ? [person] : [],
        follow_ups_fa: uniq(withWords(ss, ACTION)),
        interest_level: turns.length >= 6 || prods.length ? 'high' : turns.length >= 3 ? 'medium' : 'low',
      };
    }
    case 'meeting': {
      const { text } = recognize(file);
      const ss = sentences(text);
      const people = uniq([...(params.people || []),
        ...lines(text).map((l) => (/^([\p{L}\u200c ]{2,30})[:：]\s/u.exec(l) || [])[1] || '')]);
      return {
        title: params.title || ss[0]?.split(/\s+/).slice(0, 6).join(' ') || '',
        summary: inLang(my, ss[0] || text), participants: people,
        key_points: ss.slice(1, 6), decisions: withWords(ss, DECISION), action_items: actionItems(ss, people),
        open_questions: ss.filter((s) => /[?؟？]$/.test(s)), topics: topics(text), transcript: text,
      };
    }
    default:
      throw new JobError('bad_kind', `unknown job kind: ${kind}`);
  }
}

module.exports = {
  sentences, recognize, testClip, translate, turn, dictate, read, expense, tts, job, JOB_KINDS,
};
