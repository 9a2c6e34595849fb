// A stand-in for the app's relay server ("fair relay", API v1; every call in
// src/main/java/ir/torvoro/fair/net/RelayClient.kt), for tests and local runs. Node's standard
// library only. What each call answers is in ../README.md; the AI rules are at the top of ./ai.js.
//
// Env: RELAY_PORT (8790), RELAY_DATA (its data folder; a new temp folder when unset),
// RELAY_ACCOUNTS (the accounts seed, ./accounts.json), RELAY_JOB_STEP_MS (200: a job spends this
// long queued, then this long running), and the S3 stand-in: S3_ENDPOINT (none: no s3 block,
// no media), S3_REGION (us-east-1), S3_BUCKET (fair-archive), S3_ACCESS_KEY (fair-access),
// S3_SECRET_KEY (fair-secret-key).
// `node server.js hash <password>` prints a password entry for accounts.json.
'use strict';
const http = require('http');
const fs = require('fs');
const os = require('os');
const path = require('path');
const crypto = require('crypto');
const { Readable } = require('stream');
const ai = require('./ai');
const sigv4 = require('./sigv4');

if (process.argv[2] === 'hash') {
  const salt = crypto.randomBytes(16).toString('hex');
  console.log(`scrypt$${salt}$${crypto.scryptSync(process.argv[3] || '', salt, 32).toString('hex')}`);
  process.exit(0);
}

const PORT = Number(process.env.RELAY_PORT || 8790);
const DATA = process.env.RELAY_DATA || fs.mkdtempSync(path.join(os.tmpdir(), 'fair-relay-'));
const SEED = JSON.parse(fs.readFileSync(process.env.RELAY_ACCOUNTS || path.join(__dirname, 'accounts.json'), 'utf8')).accounts;
const RELEASES = JSON.parse(fs.readFileSync(path.join(__dirname, 'releases.json'), 'utf8')).releases;
const JOB_STEP_MS = Number(process.env.RELAY_JOB_STEP_MS ?? 200);
const S3 = {
  endpoint: process.env.S3_ENDPOINT || '',
  region: process.env.S3_REGION || 'us-east-1',
  bucket: process.env.S3_BUCKET || 'fair-archive',
  accessKey: process.env.S3_ACCESS_KEY || 'fair-access',
  secretKey: process.env.S3_SECRET_KEY || 'fair-secret-key',
};
const VERSION = 'stand-in-1';
const MODEL = 'stand-in';
const DAY = 86400000;
const CYCLE = 30 * DAY;
const UNIT_TOMAN = 1000;
const URL_SECONDS = 3600;
const MAX_BODY = 256 * 1024 * 1024;
const STREAMED = Symbol('streamed'); // a handler that wrote its own answer

// ---- state: one JSON file in DATA, rewritten after every change; uploads beside it --------------

fs.mkdirSync(path.join(DATA, 'uploads'), { recursive: true });
const STATE_FILE = path.join(DATA, 'state.json');
const state = fs.existsSync(STATE_FILE) ? JSON.parse(fs.readFileSync(STATE_FILE, 'utf8')) : { tokens: {}, accounts: {} };

function save() {
  fs.writeFileSync(STATE_FILE + '.tmp', JSON.stringify(state));
  fs.renameSync(STATE_FILE + '.tmp', STATE_FILE);
}

// The account's changing data, made from its seed on first use.
function acct(name) {
  const seed = SEED[name];
  return (state.accounts[name] ??= {
    balance: seed.balance || 0,
    plan: seed.plan ? { ...seed.plan } : null,
    usage: [],
    records: {},
    seq: 0,
    jobs: {},
    keys: {},
  });
}

class HttpError extends Error {
  constructor(status, code, message, retryable = false) {
    super(message);
    Object.assign(this, { status, code, retryable });
  }
}

// ---- credit and plan -----------------------------------------------------------------------------

function planView(a, now = Date.now()) {
  const p = a.plan;
  if (!p) return null;
  const started = p.startedAt != null;
  const at = started ? p.startedAt : now;
  const endsAt = at + p.days * DAY;
  const cycleStart = at + Math.floor(Math.max(0, Math.min(now, endsAt - 1) - at) / CYCLE) * CYCLE;
  return {
    days: p.days, cap: p.cap, started, endsAt: started ? endsAt : undefined, active: !started || now < endsAt,
    used: started && p.cycleStart === cycleStart ? p.used || 0 : 0,
    cycleEnd: started ? Math.min(cycleStart + CYCLE, endsAt) : undefined, cycleStart,
  };
}

// One AI call: the plan pays while it is active and under its cap, then the extra balance.
function charge(a) {
  const v = planView(a);
  if (v && v.active && (!v.cap || v.used < v.cap)) {
    if (a.plan.startedAt == null) a.plan.startedAt = Date.now();
    Object.assign(a.plan, { cycleStart: planView(a).cycleStart, used: v.used + 1 });
  } else if (a.balance >= UNIT_TOMAN) {
    a.balance -= UNIT_TOMAN;
  } else if (v && !v.active) {
    throw new HttpError(403, 'plan_expired', 'اشتراک این حساب تمام شده است');
  } else if (v) {
    throw new HttpError(402, 'plan_cap', 'سقف مصرف این دوره پر شده است');
  } else {
    throw new HttpError(402, 'no_credit', 'اعتبار این حساب تمام شده است');
  }
  save();
}

function logUsage(a, task, input, output) {
  a.usage.push({ at: Date.now(), model: MODEL, task, input, output });
  save();
}

// Charges, runs fn, logs the call: input = request bytes, output = answer bytes.
async function aiCall(c, task, inBytes, fn) {
  charge(c.a);
  const out = await fn();
  const size = Buffer.isBuffer(out) ? out.length : Buffer.byteLength(JSON.stringify(out));
  logUsage(c.a, task, inBytes, size);
  return out;
}

// ---- S3 (the relay signs its own requests) ---------------------------------------------------------

const s3Ready = () => Boolean(S3.endpoint);
async function s3(method, key, opts = {}) {
  const { url, headers } = sigv4.sign(S3, method, key, opts);
  const r = await fetch(url, { method, headers, body: opts.body });
  if (r.status >= 500 || r.status === 403) {
    throw new HttpError(502, 'storage', `S3 ${method} ${key ?? ''}: ${r.status} ${(await r.text()).slice(0, 200)}`, true);
  }
  return r;
}

const xmlText = (s) => s.replace(/&(lt|gt|amp|quot|apos|#\d+);/g, (_, e) =>
  ({ lt: '<', gt: '>', amp: '&', quot: '"', apos: "'" })[e] ?? String.fromCharCode(Number(e.slice(1))));

async function listObjects(prefix) {
  const out = [];
  let token = null;
  do {
    const query = [['list-type', '2'], ['prefix', prefix], ...(token ? [['continuation-token', token]] : [])];
    const xml = await (await s3('GET', null, { query })).text();
    for (const [, c] of xml.matchAll(/<Contents>(.*?)<\/Contents>/gs)) {
      const get = (t) => xmlText((new RegExp(`<${t}>(.*?)</${t}>`, 's').exec(c) || [])[1] || '');
      out.push({ key: get('Key'), size: Number(get('Size')), at: get('LastModified') });
    }
    token = /<IsTruncated>true<\/IsTruncated>/.test(xml) ? xmlText((/<NextContinuationToken>(.*?)</.exec(xml) || [])[1] || '') : null;
  } while (token);
  return out;
}

// ---- Nevisa handoff ------------------------------------------------------------------------------

// java.util.UUID.nameUUIDFromBytes: the id NevisaImport gives a meeting's audio asset.
function nameUUID(s) {
  const h = crypto.createHash('md5').update(s, 'utf8').digest();
  h[6] = (h[6] & 0x0f) | 0x30;
  h[8] = (h[8] & 0x3f) | 0x80;
  const x = h.toString('hex');
  return `${x.slice(0, 8)}-${x.slice(8, 12)}-${x.slice(12, 16)}-${x.slice(16, 20)}-${x.slice(20)}`;
}

const handoffMeetings = (name) => (SEED[name].handoff || []).flatMap((b) => [...(b.meetings || []), ...(b.recovered || [])]);
const seeded = new Set();

// The handoff meetings' audio, put into the S3 stand-in once: a clip carrying the transcript.
async function seedAudio(name) {
  if (seeded.has(name) || !s3Ready()) return;
  for (const m of handoffMeetings(name).filter((x) => x.audioKey)) {
    if ((await s3('HEAD', m.audioKey)).status === 404) {
      const body = ai.testClip(m.transcript || '', (m.durationMs || 2000) / 1000);
      const r = await s3('PUT', m.audioKey, { body, headers: { 'content-type': 'audio/wav' } });
      if (!r.ok) throw new HttpError(502, 'storage', `S3 PUT ${m.audioKey}: ${r.status}`, true);
    }
  }
  seeded.add(name);
}

async function handoff(c) {
  await seedAudio(c.name);
  const withAudio = (m) => {
    const ss = ai.sentences(m.transcript);
    return {
      ...m,
      digest: m.transcript ? { title: m.title || (ss[0] || '').split(/\s+/).slice(0, 6).join(' '), summary: ss[0] || '' } : undefined,
      audioUrl: m.audioKey && s3Ready() ? sigv4.presign(S3, m.audioKey, URL_SECONDS) : undefined,
    };
  };
  const bundles = (SEED[c.name].handoff || []).map((b) => ({
    ...b, meetings: (b.meetings || []).map(withAudio), recovered: (b.recovered || []).map(withAudio),
  }));
  return { bundles };
}

// ---- sync ------------------------------------------------------------------------------------------

function push(c) {
  const b = json(c.body);
  if (!Array.isArray(b.records)) throw new HttpError(400, 'bad_request', 'records: a list is needed');
  for (const r of b.records) {
    if (!r || typeof r.kind !== 'string' || !r.kind || typeof r.id !== 'string' || !r.id ||
        !Number.isFinite(r.updatedAt) || r.data === undefined) {
      throw new HttpError(400, 'bad_request', 'each record needs kind, id, updatedAt and data');
    }
  }
  let written = 0;
  for (const r of b.records) {
    const key = `${r.kind}/${r.id}`;
    const prev = c.a.records[key];
    const rec = { kind: r.kind, id: r.id, updatedAt: r.updatedAt, deleted: r.deleted === true, data: r.data };
    // Last write wins by updatedAt; an equal time wins only when it changes something.
    const newer = !prev || r.updatedAt > prev.updatedAt || (r.updatedAt === prev.updatedAt &&
      JSON.stringify([rec.deleted, rec.data]) !== JSON.stringify([prev.deleted, prev.data]));
    if (!newer) continue;
    c.a.records[key] = { ...rec, seq: ++c.a.seq, device: b.deviceId || c.device };
    written++;
  }
  save();
  return { received: b.records.length, written, serverTime: Date.now() };
}

function pull(c) {
  const after = Math.max(0, Number(c.url.searchParams.get('after')) || 0);
  const limit = Math.min(1000, Math.max(1, Number(c.url.searchParams.get('limit')) || 500));
  const all = Object.values(c.a.records).filter((r) => r.seq > after).sort((x, y) => x.seq - y.seq);
  const page = all.slice(0, limit);
  const next = page.length ? page[page.length - 1].seq : after;
  return {
    records: page.map(({ kind, id, updatedAt, deleted, seq, data }) => ({ kind, id, updatedAt, deleted, seq, data })),
    next, more: all.length > page.length,
  };
}

function mediaKey(c, assetId) {
  const rec = c.a.records[`asset/${assetId}`];
  if (rec) return !rec.deleted && rec.data && rec.data.remoteKey ? rec.data.remoteKey : null;
  const m = handoffMeetings(c.name).find((x) => x.audioKey && nameUUID(`nevisa-audio:${x.id}`) === assetId);
  return m ? m.audioKey : null;
}

async function media(c, assetId) {
  const key = mediaKey(c, assetId);
  if (!key || !s3Ready()) throw new HttpError(404, 'not_found', 'این فایل روی سرور نیست');
  if (!c.a.records[`asset/${assetId}`]) await seedAudio(c.name);
  const r = await s3('GET', key);
  if (r.status === 404) throw new HttpError(404, 'not_found', 'این فایل روی سرور نیست');
  if (!r.ok) throw new HttpError(502, 'storage', `S3 GET ${key}: ${r.status}`, true);
  c.res.writeHead(200, {
    'content-type': r.headers.get('content-type') || 'application/octet-stream',
    ...(r.headers.get('content-length') ? { 'content-length': r.headers.get('content-length') } : {}),
  });
  Readable.fromWeb(r.body).pipe(c.res);
  return STREAMED;
}

function stats(c) {
  const records = { booth: { live: 0, deleted: 0 }, contact: { live: 0, deleted: 0 }, asset: { live: 0, deleted: 0 } };
  for (const r of Object.values(c.a.records)) {
    const k = (records[r.kind] ??= { live: 0, deleted: 0 });
    k[r.deleted ? 'deleted' : 'live']++;
  }
  return { records };
}

async function restore(c) {
  if (!s3Ready()) return { media: [], expiresAt: 0 };
  await seedAudio(c.name);
  const media = [];
  for (const r of Object.values(c.a.records)) {
    const key = r.kind === 'asset' && !r.deleted && r.data && r.data.remoteKey;
    if (!key) continue;
    const head = await s3('HEAD', key);
    if (!head.ok) continue;
    media.push({
      id: r.id, key, size: Number(head.headers.get('content-length') || 0), path: r.data.path || '',
      url: sigv4.presign(S3, key, URL_SECONDS),
    });
  }
  // The latest database snapshot (a .db object) under the account's prefix.
  const snap = (await listObjects(`${c.name}/`)).filter((o) => o.key.endsWith('.db')).sort((x, y) => (x.at < y.at ? 1 : -1))[0];
  return {
    snapshot: snap ? { key: snap.key, size: snap.size, at: snap.at, url: sigv4.presign(S3, snap.key, URL_SECONDS) } : undefined,
    media, expiresAt: Date.now() + URL_SECONDS * 1000,
  };
}

// ---- account -----------------------------------------------------------------------------------------

function credit(c) {
  const v = planView(c.a);
  return {
    known: true, unlimited: false, balance: c.a.balance,
    plan: v ? { days: v.days, cap: v.cap, started: v.started, endsAt: v.endsAt, active: v.active, used: v.used, cycleEnd: v.cycleEnd } : undefined,
  };
}

function usage(c) {
  const days = Math.max(1, Number(c.url.searchParams.get('days')) || 30);
  const now = Date.now();
  const day = (t) => new Date(t).toISOString().slice(0, 10);
  const today = day(now);
  const period = c.a.usage.filter((u) => u.at > now - days * DAY);
  const totals = (rows, date) => ({
    calls: rows.length, input: rows.reduce((n, u) => n + u.input, 0), output: rows.reduce((n, u) => n + u.output, 0), costUsd: 0, date,
  });
  const group = (rows, keyOf) => rows.reduce((m, u) => m.set(keyOf(u), [...(m.get(keyOf(u)) || []), u]), new Map());
  return {
    today: totals(c.a.usage.filter((u) => day(u.at) === today), today),
    period: totals(period),
    total: totals(c.a.usage),
    byModel: [...group(period, (u) => `${u.model}\n${u.task}`)].map(([k, rows]) => {
      const [model, task] = k.split('\n');
      const { calls, input, output, costUsd } = totals(rows);
      return { model, task, calls, input, output, costUsd };
    }),
    perDay: [...group(period, (u) => day(u.at))].sort((x, y) => (x[0] < y[0] ? -1 : 1)).map(([d, rows]) => totals(rows, d)),
  };
}

function health(c) {
  const jobs = { queued: 0, running: 0, failed: 0 };
  for (const j of Object.values(c.a.jobs)) if (j.status in jobs) jobs[j.status]++;
  const out = { ok: true, version: VERSION, device: c.device, ai: { configured: true, engine: MODEL }, jobs };
  if (c.url.searchParams.get('probe') === '1') {
    const t = Date.now();
    const ok = ai.translate({ text: 'probe', source: 'en', target: 'fa' }).translation === '[fa] probe';
    out.probe = { ok, ms: Date.now() - t, models: { translate: MODEL, turn: MODEL, dictate: MODEL, read: MODEL, jobs: MODEL } };
  }
  return out;
}

// ---- jobs ----------------------------------------------------------------------------------------------

const waiters = new Map();
const jobView = (j) => ({
  id: j.id, kind: j.kind, status: j.status, attempts: j.attempts, model: MODEL,
  result: j.status === 'done' ? j.result : undefined, error: j.status === 'failed' ? j.error : undefined,
});

function touch(j) {
  j.updatedAt = Date.now();
  save();
  for (const wake of waiters.get(j.id) || []) wake();
  waiters.delete(j.id);
}

// queued -> running -> done | failed, JOB_STEP_MS apart.
function schedule(name, j) {
  setTimeout(() => {
    j.status = 'running';
    touch(j);
    setTimeout(() => {
      const file = j.file ? fs.readFileSync(j.file) : null;
      try {
        j.result = ai.job(j.kind, j.params, file);
        j.status = 'done';
        logUsage(acct(name), `job:${j.kind}`, (file ? file.length : 0) + Buffer.byteLength(JSON.stringify(j.params)),
          Buffer.byteLength(JSON.stringify(j.result)));
      } catch (e) {
        j.status = 'failed';
        j.error = { code: e.code || 'internal', message: e.message, retryable: false };
      }
      touch(j);
    }, JOB_STEP_MS);
  }, JOB_STEP_MS);
}

function submitJob(c) {
  const key = c.req.headers['idempotency-key'];
  if (key && c.a.keys[key]) return { job: jobView(c.a.jobs[c.a.keys[key]]), duplicate: true };
  const { fields, files } = multipart(c);
  const kind = fields.kind;
  if (!ai.JOB_KINDS.includes(kind)) throw new HttpError(400, 'bad_kind', `unknown job kind: ${kind || '(none)'}`);
  const params = fields.params ? json(Buffer.from(fields.params)) : {};
  charge(c.a);
  const id = `job_${crypto.randomBytes(8).toString('hex')}`;
  let file = null;
  if (files.file) {
    file = path.join(DATA, 'uploads', id);
    fs.writeFileSync(file, files.file.data);
  }
  const j = c.a.jobs[id] = {
    id, kind, status: 'queued', attempts: 1, params, file, fileName: files.file?.filename, mime: files.file?.type,
    key, createdAt: Date.now(), updatedAt: Date.now(),
  };
  if (key) c.a.keys[key] = id;
  save();
  schedule(c.name, j);
  return { job: jobView(j), duplicate: false };
}

function findJob(c, id) {
  const j = c.a.jobs[id];
  if (!j) throw new HttpError(404, 'not_found', 'این کار روی سرور نیست');
  return j;
}

// Long poll: with wait=N, answers when the job is done or failed, or after N seconds (60 at most).
async function getJob(c, id) {
  const j = findJob(c, id);
  const deadline = Date.now() + Math.min(60, Number(c.url.searchParams.get('wait')) || 0) * 1000;
  while (j.status !== 'done' && j.status !== 'failed' && Date.now() < deadline) {
    await new Promise((resolve) => {
      const t = setTimeout(resolve, deadline - Date.now());
      waiters.set(id, [...(waiters.get(id) || []), () => { clearTimeout(t); resolve(); }]);
    });
  }
  return { job: jobView(j) };
}

function retryJob(c, id) {
  const j = findJob(c, id);
  if (j.status !== 'failed') throw new HttpError(409, 'not_retryable', `the job is ${j.status}, not failed`);
  charge(c.a);
  Object.assign(j, { status: 'queued', attempts: j.attempts + 1, error: undefined, result: undefined });
  touch(j);
  schedule(c.name, j);
  return { job: jobView(j) };
}

// ---- AI calls --------------------------------------------------------------------------------------------

function needText(s, what) {
  if (typeof s !== 'string' || !s.trim()) throw new HttpError(400, 'bad_request', `${what} is empty`);
  return s;
}
const list = (s, what) => {
  if (!s) return [];
  const v = json(Buffer.from(s));
  if (!Array.isArray(v)) throw new HttpError(400, 'bad_request', `${what}: a JSON list is needed`);
  return v;
};

async function translate(c) {
  const b = json(c.body);
  needText(b.text, 'text');
  needText(b.target, 'target');
  const t0 = Date.now();
  const r = await aiCall(c, 'translate', c.body.length, () => ai.translate({ text: b.text, source: b.source || 'auto', target: b.target }));
  return { ...r, ms: Date.now() - t0 };
}

async function turn(c) {
  const t0 = Date.now();
  const { fields, files } = multipart(c);
  needText(fields.target, 'target');
  if (!files.file) throw new HttpError(400, 'bad_request', 'file is missing');
  const r = await aiCall(c, 'turn', c.body.length, () => ai.turn({
    speaker: fields.speaker || 'me', source: fields.source || 'auto', target: fields.target, file: files.file.data,
  }));
  return { ...r, ms: Date.now() - t0 };
}

async function dictate(c) {
  const t0 = Date.now();
  const { fields, files } = multipart(c);
  if (!files.file) throw new HttpError(400, 'bad_request', 'file is missing');
  list(fields.dict, 'dict'); // your words: the vocabulary to hear; the app replaces them
  const snippets = list(fields.snippets, 'snippets');
  // Nothing heard leaves nothing to translate.
  if (fields.translate && fields.translate !== fields.lang && !ai.recognize(files.file.data).text) {
    throw new HttpError(422, 'untranslated', 'چیزی برای ترجمه شنیده نشد');
  }
  const r = await aiCall(c, 'dictate', c.body.length, () => ai.dictate({
    lang: fields.lang || 'fa', style: fields.style || 'casual', snippets, translate: fields.translate, file: files.file.data,
  }));
  return { ...r, via: MODEL, ms: Date.now() - t0 };
}

async function read(c) {
  const t0 = Date.now();
  const { fields, files } = multipart(c);
  if (!files.file) throw new HttpError(400, 'bad_request', 'file is missing');
  const r = await aiCall(c, 'read', c.body.length, () => ai.read({ target: fields.target || 'fa', file: files.file.data }));
  return { ...r, via: MODEL, ms: Date.now() - t0 };
}

async function expense(c) {
  const t0 = Date.now();
  const { fields, files } = multipart(c);
  if (!(fields.text || '').trim() && !files.file) throw new HttpError(400, 'bad_request', 'text or file is needed');
  return aiCall(c, 'expense', c.body.length, () => {
    const transcript = (fields.text || '').trim() || ai.recognize(files.file.data).text;
    const items = ai.expense({ text: transcript, currency: fields.currency || 'CNY' });
    return { transcript, items, via: MODEL, ms: Date.now() - t0 };
  });
}

async function tts(c) {
  const b = json(c.body);
  needText(b.text, 'text');
  const wav = await aiCall(c, 'tts', c.body.length, () => ai.tts(b.text));
  c.res.writeHead(200, { 'content-type': 'audio/wav', 'content-length': wav.length });
  c.res.end(wav);
  return STREAMED;
}

// ---- sign-in ------------------------------------------------------------------------------------------------

function checkPassword(password, stored) {
  const [scheme, salt, hash] = String(stored || '').split('$');
  if (scheme !== 'scrypt' || !salt || !hash) return false;
  const want = Buffer.from(hash, 'hex');
  const got = crypto.scryptSync(String(password ?? ''), salt, want.length || 32);
  return want.length === got.length && crypto.timingSafeEqual(got, want);
}

function login(c) {
  const b = json(c.body);
  const seed = Object.hasOwn(SEED, b.account || '') ? SEED[b.account] : null;
  if (!seed || !checkPassword(b.password, seed.password)) {
    throw new HttpError(401, 'unauthorized', 'Wrong account or password');
  }
  const token = crypto.randomBytes(24).toString('hex');
  const device = String(b.device || '');
  state.tokens[token] = { account: b.account, device, at: Date.now() };
  acct(b.account);
  save();
  return {
    token, account: b.account, device, label: seed.label || b.account,
    s3: s3Ready() ? { ...S3, prefix: `${b.account}/` } : undefined,
  };
}

// ---- HTTP --------------------------------------------------------------------------------------------------

function json(buf) {
  try {
    const v = JSON.parse(buf.toString('utf8'));
    if (v && typeof v === 'object') return v;
  } catch { /* answered below */ }
  throw new HttpError(400, 'bad_request', 'the body is not a JSON object');
}

function multipart(c) {
  const m = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(c.req.headers['content-type'] || '');
  if (!m) throw new HttpError(400, 'bad_request', 'a multipart/form-data body is needed');
  const body = c.body;
  const delim = Buffer.from(`--${m[1] || m[2]}`);
  const fields = {};
  const files = {};
  let pos = body.indexOf(delim);
  while (pos >= 0) {
    const start = pos + delim.length;
    if (body[start] === 0x2d && body[start + 1] === 0x2d) break; // the closing delimiter
    const next = body.indexOf(Buffer.concat([Buffer.from('\r\n'), delim]), start);
    if (next < 0) throw new HttpError(400, 'bad_request', 'the multipart body is cut short');
    const part = body.subarray(start + 2, next);
    const split = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, split).toString('utf8');
    const data = part.subarray(split + 4);
    const name = (/(?:^|;)\s*name="([^"]*)"/im.exec(head) || [])[1];
    const filename = (/filename="([^"]*)"/i.exec(head) || [])[1];
    if (name != null) {
      if (filename != null) files[name] = { filename, type: (/content-type:\s*([^\r\n]+)/i.exec(head) || [])[1], data };
      else fields[name] = data.toString('utf8');
    }
    pos = next + 2;
  }
  return { fields, files };
}

const ROUTES = [
  ['GET', /^healthz$/, () => ({ ok: true }), true],
  ['POST', /^v1\/auth\/device$/, login, true],
  ['GET', /^v1\/health$/, health],
  ['GET', /^v1\/data\/credit$/, credit],
  ['GET', /^v1\/data\/stats$/, stats],
  ['GET', /^v1\/data\/restore$/, restore],
  ['GET', /^v1\/handoff$/, handoff],
  ['GET', /^v1\/usage$/, usage],
  ['POST', /^v1\/sync\/push$/, push],
  ['GET', /^v1\/sync\/pull$/, pull],
  ['GET', /^v1\/sync\/media\/([^/]+)$/, media],
  ['POST', /^v1\/translate$/, translate],
  ['POST', /^v1\/turn$/, turn],
  ['POST', /^v1\/dictate$/, dictate],
  ['POST', /^v1\/read$/, read],
  ['POST', /^v1\/expense$/, expense],
  ['POST', /^v1\/tts$/, tts],
  ['POST', /^v1\/jobs$/, submitJob],
  ['GET', /^v1\/jobs\/([^/]+)$/, getJob],
  ['POST', /^v1\/jobs\/([^/]+)\/retry$/, retryJob],
  ['GET', /^v1\/app\/update$/, appUpdate, true],
  ['GET', /^v1\/app\/apk\/(\d+)$/, appApk, true],
];

// The app's releases (./releases.json): the newest is offered, its package downloads from
// v1/app/apk/<versionCode>. A package is a stand-in: the release's JSON padded to its size.
function newestRelease() {
  return RELEASES.reduce((a, b) => (b.versionCode > a.versionCode ? b : a));
}
function appUpdate() {
  const r = newestRelease();
  return { versionCode: r.versionCode, versionName: r.versionName, notes: r.notes, size: r.size, url: `apk/${r.versionCode}` };
}
function appApk(c, code) {
  const r = RELEASES.find((x) => String(x.versionCode) === code);
  if (!r) throw new HttpError(404, 'not_found', `no release ${code}`);
  const body = Buffer.alloc(r.size, ' ');
  Buffer.from(JSON.stringify(r)).copy(body);
  c.res.writeHead(200, { 'content-type': 'application/vnd.android.package-archive', 'content-length': body.length });
  c.res.end(body);
  return STREAMED;
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (d) => {
      size += d.length;
      if (size > MAX_BODY) reject(new HttpError(413, 'too_large', 'the request is too large'));
      else chunks.push(d);
    });
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', () => reject(new HttpError(400, 'aborted', 'the upload was cut off', true)));
  });
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://relay');
  const p = url.pathname.replace(/^\/+|\/+$/g, '');
  const route = ROUTES.find(([, re]) => re.test(p));
  if (!route) throw new HttpError(404, 'not_found', `no such call: ${p}`);
  if (route[0] !== req.method) throw new HttpError(405, 'method_not_allowed', `${p} takes ${route[0]}`);
  const c = { req, res, url, body: await readBody(req) };
  if (!route[3]) {
    const m = /^Bearer\s+(\S+)$/i.exec(req.headers.authorization || '');
    const t = m && Object.hasOwn(state.tokens, m[1]) ? state.tokens[m[1]] : null;
    if (!t) throw new HttpError(401, 'unauthorized', 'توکن دستگاه معتبر نیست؛ دوباره وارد شوید');
    Object.assign(c, { name: t.account, device: t.device, a: acct(t.account) });
  }
  const args = route[1].exec(p).slice(1).map(decodeURIComponent);
  return route[2](c, ...args);
}

const server = http.createServer(async (req, res) => {
  const t0 = Date.now();
  let status = 200;
  try {
    const out = await handle(req, res);
    if (out !== STREAMED) send(res, 200, out);
  } catch (e) {
    const err = e instanceof HttpError ? e : new HttpError(500, 'internal', String(e && e.stack || e), true);
    status = err.status;
    if (!(e instanceof HttpError)) console.error(e);
    if (!res.headersSent) send(res, err.status, { error: { code: err.code, message: err.message, retryable: err.retryable } });
    else res.destroy();
  }
  console.log(`${req.method} ${req.url} -> ${status === 200 ? res.statusCode : status} ${Date.now() - t0}ms`);
});

function send(res, status, obj) {
  const body = JSON.stringify(obj);
  res.writeHead(status, { 'content-type': 'application/json; charset=utf-8', 'content-length': Buffer.byteLength(body) });
  res.end(body);
}

// Jobs left queued or running by an earlier run on the same folder go on.
for (const [name, a] of Object.entries(state.accounts)) {
  for (const j of Object.values(a.jobs)) if (j.status === 'queued' || j.status === 'running') schedule(name, j);
}

server.requestTimeout = 0; // live turns stream for minutes
server.listen(PORT, '127.0.0.1', () => console.log(`relay stand-in on http://127.0.0.1:${PORT}, data ${DATA}, s3 ${S3.endpoint || '(none)'}`));
function stop() {
  server.close(() => process.exit(0));
  server.closeAllConnections(); // long polls and live turns end here
}
process.on('SIGTERM', stop);
process.on('SIGINT', stop);
