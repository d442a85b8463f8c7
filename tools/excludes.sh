#!/usr/bin/env bash
# Development aid: rewrites the pom's exclude list to the files that do not compile yet,
# by compiling everything, then what is left, until what is left compiles.
set -u
cd "$(dirname "$0")/.."
BD=${BUILD_DIR:-target}
: > /tmp/excl.$$
while :; do
  python3 - /tmp/excl.$$ <<'PY'
import sys, re
ex = [l.strip() for l in open(sys.argv[1]) if l.strip()]
p = open('pom.xml').read()
body = ''.join('            <exclude>%s</exclude>\n' % e for e in sorted(set(ex)))
p = re.sub(r'(<excludes>\n)(.*?)(          </excludes>)', lambda m: m.group(1) + (body or '            <exclude>none</exclude>\n') + m.group(3), p, count=1, flags=re.S)
open('pom.xml', 'w').write(p)
PY
  mvn -q -o compile -DbuildDir=$BD > /tmp/excl.log.$$ 2>&1 && break
  new=$(grep -oE 'src/main/java/[^:]+\.java' /tmp/excl.log.$$ | sed 's#src/main/java/##' | sort -u)
  [ -z "$new" ] && { cat /tmp/excl.log.$$ | tail -20; break; }
  echo "$new" >> /tmp/excl.$$
done
wc -l < /tmp/excl.$$
rm -f /tmp/excl.$$ /tmp/excl.log.$$
