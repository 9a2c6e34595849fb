// Part of the stand-in for the app's relay server (for tests and local runs): AWS Signature V4
// for S3, written with Node's crypto only. The relay signs and presigns its own requests to the S3
// stand-in with it, and ../s3.js checks every request it receives with verify().
'use strict';
const crypto = require('crypto');

const sha256 = (data) => crypto.createHash('sha256').update(data).digest('hex');
const hmac = (key, data) => crypto.createHmac('sha256', key).update(data).digest();
const EMPTY_SHA256 = sha256('');
const SKEW_MS = 15 * 60 * 1000;

// RFC 3986 percent-encoding of every byte outside A-Z a-z 0-9 - _ . ~ (hex in upper case);
// keepSlash leaves '/' as is, for object keys in a path.
function uriEncode(s, keepSlash = false) {
  let out = '';
  for (const b of Buffer.from(String(s), 'utf8')) {
    const c = String.fromCharCode(b);
    if (/[A-Za-z0-9\-_.~]/.test(c) || (keepSlash && c === '/')) out += c;
    else out += '%' + b.toString(16).toUpperCase().padStart(2, '0');
  }
  return out;
}

// 2024-01-02T03:04:05.678Z -> 20240102T030405Z
const amzDate = (d = new Date()) => d.toISOString().replace(/[-:]/g, '').replace(/\.\d+/, '');

// [[name, value], ...] (decoded) -> "a=1&b=&c=x%2Fy", sorted by encoded name, then value.
function canonicalQuery(params) {
  return params
    .map(([k, v]) => [uriEncode(k), uriEncode(v ?? '')])
    .sort((a, b) => (a[0] < b[0] ? -1 : a[0] > b[0] ? 1 : a[1] < b[1] ? -1 : a[1] > b[1] ? 1 : 0))
    .map(([k, v]) => `${k}=${v}`)
    .join('&');
}

// The signature of one request. headers: lower-case name -> value; signed: sorted header names.
function signature({ method, path, query, headers, signed, payloadHash, date, region, secret }) {
  const canonHeaders = signed
    .map((h) => `${h}:${String(headers[h] ?? '').trim().replace(/\s+/g, ' ')}\n`)
    .join('');
  const canonRequest = [method, path, query, canonHeaders, signed.join(';'), payloadHash].join('\n');
  const scope = `${date.slice(0, 8)}/${region}/s3/aws4_request`;
  const toSign = ['AWS4-HMAC-SHA256', date, scope, sha256(canonRequest)].join('\n');
  const key = hmac(hmac(hmac(hmac('AWS4' + secret, date.slice(0, 8)), region), 's3'), 'aws4_request');
  return { scope, sig: crypto.createHmac('sha256', key).update(toSign).digest('hex') };
}

// Headers for a signed path-style request: cfg {endpoint, region, bucket, accessKey, secretKey}.
// Returns {url, headers}; the body's SHA-256 is signed (empty body when none).
function sign(cfg, method, key, { query = [], body = null, headers = {} } = {}) {
  const base = new URL(cfg.endpoint);
  const path = base.pathname.replace(/\/+$/, '') + '/' + uriEncode(cfg.bucket) +
    (key != null ? '/' + uriEncode(key, true) : '');
  const q = canonicalQuery(query);
  const url = `${base.protocol}//${base.host}${path}${q ? '?' + q : ''}`;
  const date = amzDate();
  const payloadHash = body ? sha256(body) : EMPTY_SHA256;
  const all = { ...lower(headers), host: base.host, 'x-amz-date': date, 'x-amz-content-sha256': payloadHash };
  const signed = Object.keys(all).sort();
  const { scope, sig } = signature({
    method, path, query: q, headers: all, signed, payloadHash, date, region: cfg.region, secret: cfg.secretKey,
  });
  delete all.host; // fetch sets Host itself, to the same value
  all.authorization = `AWS4-HMAC-SHA256 Credential=${cfg.accessKey}/${scope}, ` +
    `SignedHeaders=${signed.join(';')}, Signature=${sig}`;
  return { url, headers: all };
}

// A presigned GET URL, good for `expires` seconds.
function presign(cfg, key, expires = 3600) {
  const base = new URL(cfg.endpoint);
  const path = base.pathname.replace(/\/+$/, '') + '/' + uriEncode(cfg.bucket) + '/' + uriEncode(key, true);
  const date = amzDate();
  const scope = `${date.slice(0, 8)}/${cfg.region}/s3/aws4_request`;
  const params = [
    ['X-Amz-Algorithm', 'AWS4-HMAC-SHA256'],
    ['X-Amz-Credential', `${cfg.accessKey}/${scope}`],
    ['X-Amz-Date', date],
    ['X-Amz-Expires', String(expires)],
    ['X-Amz-SignedHeaders', 'host'],
  ];
  const q = canonicalQuery(params);
  const { sig } = signature({
    method: 'GET', path, query: q, headers: { host: base.host }, signed: ['host'],
    payloadHash: 'UNSIGNED-PAYLOAD', date, region: cfg.region, secret: cfg.secretKey,
  });
  return `${base.protocol}//${base.host}${path}?${q}&X-Amz-Signature=${sig}`;
}

const lower = (h) => Object.fromEntries(Object.entries(h).map(([k, v]) => [k.toLowerCase(), v]));

// Checks one received request the way S3 does: header or presigned-query SigV4, known access key,
// the date within 15 minutes (or the presigned URL not expired), the scope, every signed header,
// and the payload's SHA-256 against x-amz-content-sha256. secrets: accessKey -> secretKey.
// Returns null when it holds, else {status, code, message}.
function verify({ method, url, headers, body }, secrets, now = Date.now()) {
  const deny = (code, message, status = 403) => ({ status, code, message });
  const [rawPath, rawQuery = ''] = url.split(/\?(.*)/s);
  const params = rawQuery ? rawQuery.split('&').map((p) => {
    const [k, v = ''] = p.split(/=(.*)/s);
    return [decode(k), decode(v)];
  }) : [];
  // S3 takes the path as given and encodes each segment once.
  const path = rawPath.split('/').map((s) => uriEncode(decode(s))).join('/');
  const h = lower(headers);
  const qp = Object.fromEntries(params);
  let access, scope, signed, sig, date, payloadHash, query;
  if (h.authorization) {
    const m = /^AWS4-HMAC-SHA256 Credential=([^/,\s]+)\/([^,\s]+),\s*SignedHeaders=([^,\s]+),\s*Signature=([0-9a-f]{64})$/
      .exec(h.authorization.trim());
    if (!m) return deny('AuthorizationHeaderMalformed', 'The authorization header is malformed', 400);
    [, access, scope, signed, sig] = m;
    date = h['x-amz-date'];
    payloadHash = h['x-amz-content-sha256'];
    if (!payloadHash) return deny('InvalidRequest', 'Missing required header for this request: x-amz-content-sha256', 400);
    if (!/^\d{8}T\d{6}Z$/.test(date || '')) return deny('AccessDenied', 'AWS authentication requires a valid x-amz-date header');
    if (Math.abs(now - parseAmz(date)) > SKEW_MS) return deny('RequestTimeTooSkewed', 'The difference between the request time and the current time is too large.');
    if (payloadHash !== 'UNSIGNED-PAYLOAD') {
      if (!/^[0-9a-f]{64}$/.test(payloadHash)) return deny('InvalidArgument', 'x-amz-content-sha256 must be UNSIGNED-PAYLOAD or a valid sha256 value.', 400);
      if (sha256(body || Buffer.alloc(0)) !== payloadHash) return deny('XAmzContentSHA256Mismatch', "The provided 'x-amz-content-sha256' header does not match what was computed.", 400);
    }
    query = canonicalQuery(params);
  } else if (qp['X-Amz-Algorithm']) {
    if (qp['X-Amz-Algorithm'] !== 'AWS4-HMAC-SHA256') return deny('AuthorizationQueryParametersError', 'X-Amz-Algorithm only supports "AWS4-HMAC-SHA256"', 400);
    const m = /^([^/]+)\/(.+)$/.exec(qp['X-Amz-Credential'] || '');
    if (!m || !qp['X-Amz-Signature'] || !qp['X-Amz-SignedHeaders'] || !/^\d{8}T\d{6}Z$/.test(qp['X-Amz-Date'] || '')) {
      return deny('AuthorizationQueryParametersError', 'Query-string authentication version 4 is incomplete', 400);
    }
    [, access, scope] = m;
    signed = qp['X-Amz-SignedHeaders'];
    sig = qp['X-Amz-Signature'];
    date = qp['X-Amz-Date'];
    const expires = Number(qp['X-Amz-Expires']);
    if (!(expires >= 0 && expires <= 604800)) return deny('AuthorizationQueryParametersError', 'X-Amz-Expires must be between 0 and 604800 seconds', 400);
    if (now > parseAmz(date) + expires * 1000) return deny('AccessDenied', 'Request has expired');
    payloadHash = 'UNSIGNED-PAYLOAD';
    query = canonicalQuery(params.filter(([k]) => k !== 'X-Amz-Signature'));
  } else {
    return deny('AccessDenied', 'Access Denied');
  }
  const secret = secrets[access];
  if (secret == null) return deny('InvalidAccessKeyId', 'The AWS Access Key Id you provided does not exist in our records.');
  const [sDate, region, service, term] = scope.split('/');
  if (sDate !== date.slice(0, 8) || service !== 's3' || term !== 'aws4_request' || !region) {
    return deny('AuthorizationHeaderMalformed', `The credential scope ${scope} is not valid for ${date}`, 400);
  }
  const names = signed.split(';');
  if (!names.includes('host')) return deny('AccessDenied', 'The host header must be signed');
  if (h.authorization && !names.includes('x-amz-date')) return deny('AccessDenied', 'The x-amz-date header must be signed');
  const want = signature({ method, path, query, headers: h, signed: names, payloadHash, date, region, secret }).sig;
  if (!crypto.timingSafeEqual(Buffer.from(want), Buffer.from(sig.padEnd(64).slice(0, 64)))) {
    return deny('SignatureDoesNotMatch', 'The request signature we calculated does not match the signature you provided. Check your key and signing method.');
  }
  return null;
}

function decode(s) {
  try { return decodeURIComponent(s); } catch { return s; }
}
const parseAmz = (d) => Date.parse(`${d.slice(0, 4)}-${d.slice(4, 6)}-${d.slice(6, 8)}T${d.slice(9, 11)}:${d.slice(11, 13)}:${d.slice(13, 15)}Z`);

module.exports = { sign, presign, verify, uriEncode, canonicalQuery, amzDate, sha256, EMPTY_SHA256 };
