#!/usr/bin/env python3
"""Rewrites the compile exclusion list in pom.xml: every file of src/main/java not named in
the given list of compiling files (one path a line, as src/main/java/...)."""
import re, subprocess, sys
good = {l.strip() for l in open(sys.argv[1]) if l.strip()}
files = subprocess.check_output(['git', 'ls-files', 'src/main/java'], text=True).split()
files += subprocess.check_output(['git', 'ls-files', '--others', '--exclude-standard', 'src/main/java'], text=True).split()
out = sorted({f for f in files if f.endswith('.java') and f not in good})
body = ''.join(f'            <exclude>{f[len("src/main/java/"):]}</exclude>\n' for f in out)
s = open('pom.xml').read()
s = re.sub(r'(<!-- EXCLUDES-BEGIN[^>]*-->\n)(.*?)(\s*<!-- EXCLUDES-END -->)', lambda m: m.group(1) + body.rstrip('\n') + m.group(3), s, flags=re.S)
open('pom.xml', 'w').write(s)
print(len(out), 'excluded')
