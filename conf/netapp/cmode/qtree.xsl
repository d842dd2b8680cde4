<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- qtree-list-iter: the records of the qtrees in volVserver (<volume>:<vserver>); uuid: the volume's uuid, node: its node -->
<xsl:param name="system"/>
<xsl:param name="node"/>
<xsl:param name="uuid"/>
<xsl:param name="volVserver"/>
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/qtree-info[qtree != '' and concat(volume, ':', vserver) = $volVserver]">R:naQtree#<xsl:value-of select="$system"/>^<xsl:value-of select="vserver"/>-<xsl:value-of select="volume"/>-<xsl:value-of select="qtree"/>
a:name=<xsl:value-of select="qtree"/>
a:volume=<xsl:value-of select="volume"/>
a:vserver=<xsl:value-of select="vserver"/>
a:node=<xsl:value-of select="$node"/>
a:status=<xsl:value-of select="status"/>
a:securityStyle=<xsl:value-of select="security-style"/>
a:opLocks=<xsl:value-of select="oplocks"/>
a:exportPolicy=<xsl:value-of select="export-policy"/>
r:naVolume#<xsl:value-of select="$system"/>^<xsl:value-of select="$uuid"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
