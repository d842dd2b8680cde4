<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- qtree-list volume=V: name=<qtree> for each qtree (not the volume itself) -->
<xsl:template match="/">
<xsl:for-each select="results/qtrees/qtree-info[qtree != '']">
<xsl:text>name=</xsl:text><xsl:value-of select="qtree"/>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
