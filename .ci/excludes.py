#!/usr/bin/env python3
"""Compile check of the whole tree without the pom's exclude list (a developer's tool; CI doesn't run it).
usage: python3 .ci/excludes.py [--fix] [--write] [--show PATHPREFIX] [dir]
  default: compile every source (except pieces A.N.java and ALWAYS_OUT) once, print per-file error counts.
  --fix: iterate, dropping files with errors, until the rest compiles; print the exclude list
         (plus .ci/always-out.txt: pieces' other copies that always stay out, see the README).
  --write: (with --fix) write the exclude list into pom.xml.
  --show P: print the error messages of files under P.
"""
import os, re, subprocess, sys, glob
args = sys.argv[1:]
fix = '--fix' in args; write = '--write' in args
show = None
if '--show' in args: show = args[args.index('--show') + 1]
rest = [a for a in args if not a.startswith('--') and a != show]
root = os.path.abspath(rest[0] if rest else '.')
os.chdir(root)
def newest(paths):
    t = 0
    for base in paths:
        for dp, dn, fn in os.walk(base):
            for f in fn: t = max(t, os.path.getmtime(os.path.join(dp, f)))
        if os.path.isfile(base): t = max(t, os.path.getmtime(base))
    return t
if not os.path.isfile('target/resources.ap_') or os.environ.get('REGEN') \
        or newest(['src/main/res', 'src/main/assets', 'src/main/AndroidManifest.xml', 'pom.xml']) > os.path.getmtime('target/resources.ap_'):
    subprocess.run('mvn -B -ntp -o -q generate-sources', shell=True, check=True)
if not os.path.isfile('target/cp.txt') or os.path.getmtime('pom.xml') > os.path.getmtime('target/cp.txt'):
    subprocess.run('mvn -B -ntp -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath -Dmdep.outputFile=target/cp.txt', shell=True, check=True)
cp = [p for p in open('target/cp.txt').read().strip().split(':') if p.endswith('.jar')]
cp = glob.glob('target/aars/*/classes.jar') + glob.glob('target/aars/*/libs/*.jar') + cp
ALWAYS = set()
if os.path.isfile('.ci/always-out.txt'):
    ALWAYS = set(l.strip() for l in open('.ci/always-out.txt') if l.strip())
def srcs():
    out = []
    for base in ['src/main/java', 'stubs', 'target/generated-sources/r']:
        for p in glob.glob(base + '/**/*.java', recursive=True):
            rel = os.path.relpath(p, 'src/main/java') if p.startswith('src/main/java') else None
            if rel and (re.search(r'\.\d+\.java$', rel) or rel in ALWAYS):
                continue
            out.append(p)
    return out
def compile(files):
    os.makedirs('target/cc-out', exist_ok=True)
    open('target/cc-files.txt', 'w').write('\n'.join(files))
    r = subprocess.run(['javac', '-d', 'target/cc-out', '-proc:none', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8',
                        '--release', '17', '-cp', ':'.join(cp), '@target/cc-files.txt'], capture_output=True, text=True)
    errs = {}
    cur = None
    last = None
    for line in r.stderr.splitlines():
        m = re.match(r'^(\S+\.java):(\d+): error: (.*)', line)
        if m:
            f = os.path.relpath(os.path.abspath(m.group(1)), root)
            last = errs.setdefault(f, [])
            last.append(m.group(2) + ': ' + m.group(3))
        elif last is not None and re.match(r'^\s+(symbol|location):', line):
            last[-1] += ' | ' + line.strip()
    if r.returncode != 0 and not errs:
        print(r.stderr[-3000:])
    return errs
files = srcs()
if not fix:
    errs = compile(files)
    for f, e in sorted(errs.items()):
        if show and f.startswith(show):
            for x in e: print(f, x)
    print('files with errors:', len(errs), 'of', len(files))
    if not show:
        for f, e in sorted(errs.items()): print(len(e), f)
    sys.exit(0)
excluded = set()
while True:
    errs = compile([f for f in files if f not in excluded])
    print('iteration: errors in', len(errs), file=sys.stderr)
    bad = [f for f in errs if not f.startswith('src/main/java/')]
    if bad:
        print('errors outside src/main/java:', bad); [print(f, x) for f in bad for x in errs[f]]; sys.exit(1)
    if not errs: break
    excluded |= set(errs)
ex = sorted(os.path.relpath(f, 'src/main/java') for f in excluded) + sorted(ALWAYS)
ex += sorted(os.path.relpath(p, 'src/main/java') for p in glob.glob('src/main/java/**/*.java', recursive=True) if re.search(r'\.\d+\.java$', p))
ex = sorted(set(ex))
print('excluded', len(ex), 'of', len(glob.glob('src/main/java/**/*.java', recursive=True)))
if write:
    pom = open('pom.xml').read()
    body = ''.join('                <exclude>%s</exclude>\n' % e for e in ex)
    pom = re.sub(r'(<excludes>\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + body.rstrip('\n') + m.group(3), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
else:
    print('\n'.join(ex))
