// The stand-in for the app's S3-compatible archive, for tests and local runs: the npm package
// s3rver (path-style S3 on a folder) behind a small front that checks AWS Signature V4 on every
// request. s3rver 3.7.1 itself only parses V4 headers and never computes the signature
// (its lib/middleware/authentication.js: "Signature version 4 calculation is unimplemented"),
// so the front does it with ./relay/sigv4.js: header and presigned-URL signatures, the date
// skew, the expiry, the credential scope and the payload's SHA-256. Unsigned requests get 403.
//
// Env: S3_PORT (4569), S3_BUCKET (fair-archive, created at start), S3_ACCESS_KEY / S3_SECRET_KEY
// (fair-access / fair-secret-key), S3_DATA (the folder s3rver keeps objects in; a temp folder).
'use strict';
const http = require('http');
const fs = require('fs');
const os = require('os');
const path = require('path');
const S3rver = require('s3rver');
const AWSAccount = require('s3rver/lib/models/account');
const { verify } = require('./relay/sigv4');

const PORT = Number(process.env.S3_PORT || 4569);
const BUCKET = process.env.S3_BUCKET || 'fair-archive';
const ACCESS = process.env.S3_ACCESS_KEY || 'fair-access';
const SECRET = process.env.S3_SECRET_KEY || 'fair-secret-key';
const DATA = process.env.S3_DATA || fs.mkdtempSync(path.join(os.tmpdir(), 'fair-s3-'));
const secrets = { [ACCESS]: SECRET };

// s3rver accepts a V4 request when its access key is registered.
AWSAccount.DUMMY_ACCOUNT.createKeyPair(ACCESS, SECRET);

const xmlEscape = (s) => String(s).replace(/[<>&'"]/g, (c) => `&#${c.charCodeAt(0)};`);

async function main() {
  fs.mkdirSync(DATA, { recursive: true });
  const inner = new S3rver({
    address: '127.0.0.1', port: 0, silent: true, directory: DATA, configureBuckets: [{ name: BUCKET }],
  });
  const { port: innerPort } = await inner.run();

  const front = http.createServer((req, res) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => {
      const body = Buffer.concat(chunks);
      const denied = verify({ method: req.method, url: req.url, headers: req.headers, body }, secrets);
      if (denied) {
        const xml = `<?xml version="1.0" encoding="UTF-8"?>\n<Error><Code>${denied.code}</Code>` +
          `<Message>${xmlEscape(denied.message)}</Message><Resource>${xmlEscape(req.url.split('?')[0])}</Resource></Error>`;
        res.writeHead(denied.status, { 'content-type': 'application/xml', 'content-length': Buffer.byteLength(xml) });
        res.end(req.method === 'HEAD' ? undefined : xml);
        console.log(`${req.method} ${req.url} -> ${denied.status} ${denied.code}`);
        return;
      }
      const headers = { ...req.headers, 'content-length': String(body.length) };
      delete headers['transfer-encoding'];
      const up = http.request({ host: '127.0.0.1', port: innerPort, method: req.method, path: req.url, headers }, (r) => {
        res.writeHead(r.statusCode, r.headers);
        r.pipe(res);
        console.log(`${req.method} ${req.url.split('?')[0]} -> ${r.statusCode}`);
      });
      up.on('error', (e) => { res.writeHead(502); res.end(String(e)); });
      up.end(body);
    });
  });

  front.requestTimeout = 0;
  front.listen(PORT, '127.0.0.1', () => console.log(`s3 stand-in on http://127.0.0.1:${PORT}, bucket ${BUCKET}, data ${DATA}`));
  const stop = () => { front.close(); inner.close().finally(() => process.exit(0)); };
  process.on('SIGTERM', stop);
  process.on('SIGINT', stop);
}

main().catch((e) => { console.error(e); process.exit(1); });
